package com.alibaba.ariver.kernel.api.node;

// Stand-in for the mini-app kernel's DataNode: a node that holds data by class.
public interface DataNode extends Node {
    <T> T getData(Class<T> clazz);

    <T> void setData(Class<T> clazz, T data);
}
