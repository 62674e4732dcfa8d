/*
 * Holds the template snapshot string that TSRPreloadJob produces; the string is set once, in the
 * constructor.
 */
package com.alibaba.triver.kit.api.preload.tsr;

public class TSRResource {
    private String tsrData;

    public TSRResource(String tsrData) {
        this.tsrData = tsrData;
    }

    public String getTsrData() {
        return tsrData;
    }
}
