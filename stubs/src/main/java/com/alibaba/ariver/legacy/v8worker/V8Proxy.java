package com.alibaba.ariver.legacy.v8worker;

// Stand-in for the kernel's V8Proxy under its older package name: the same proxy as com.alibaba.ariver.v8worker.V8Proxy.
public interface V8Proxy extends com.alibaba.ariver.v8worker.V8Proxy {
}
