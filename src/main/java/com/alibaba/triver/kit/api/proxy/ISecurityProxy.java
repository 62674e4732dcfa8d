/*
 * Encrypts and decrypts strings through a pluggable implementation.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface ISecurityProxy extends Proxiable {
    String encryptString(String s);
    String decryptString(String s);
}
