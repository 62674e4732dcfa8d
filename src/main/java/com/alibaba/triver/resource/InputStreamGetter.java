/*
 * Lets a caller put off opening a package stream until it is read.
 */
package com.alibaba.triver.resource;

import java.io.InputStream;

/**
 * Opens a preset package's stream when it is needed.
 */
public interface InputStreamGetter {
    InputStream onGetInputStream();
}
