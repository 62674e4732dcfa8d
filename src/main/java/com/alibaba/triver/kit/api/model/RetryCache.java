/*
 * Holds a single retry count, which stays zero until set.
 */
package com.alibaba.triver.kit.api.model;

public class RetryCache {

    public int retryTime;
}
