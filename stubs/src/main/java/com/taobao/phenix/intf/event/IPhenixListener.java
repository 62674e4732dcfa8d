package com.taobao.phenix.intf.event;

// Stand-in for Phenix's event listener.
public interface IPhenixListener<T> {
    boolean a(T event);
}
