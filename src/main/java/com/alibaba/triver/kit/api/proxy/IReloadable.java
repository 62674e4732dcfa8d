/*
 * Marks an object that can be asked to reload itself.
 */
package com.alibaba.triver.kit.api.proxy;

public interface IReloadable {
    void reload();
}
