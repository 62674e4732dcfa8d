package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.triver.triver_worker.v8worker.jsi.TriverJSIProxy;

/**
 * The V8 proxy under the kernel's older V8Proxy name: the same delegate and settings as
 * TriverJSIProxy.
 */
public class TriverV8Proxy extends TriverJSIProxy implements com.alibaba.ariver.legacy.v8worker.V8Proxy {
}
