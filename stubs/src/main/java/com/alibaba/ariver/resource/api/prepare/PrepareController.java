package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareController: runs the prepare steps of an app.
public interface PrepareController {
    void start();

    void moveToError(PrepareException exception);
}
