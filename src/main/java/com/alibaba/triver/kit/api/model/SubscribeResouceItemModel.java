/*
 * Serializable bean for one resource inside a subscription domain. Its string fields hold the key,
 * effective times, description, name, status, and send and authorization counts, each behind a
 * plain getter and setter.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;

public class SubscribeResouceItemModel implements Serializable{

    /**
     * effectiveTimes is a String, so comparing it with TIME_ONCE needs equals rather than ==, and
     * calling equals on the constant also tolerates a null value.
     */
    public static final String TIME_ONCE       = "0";
    /**
     * REJECT and ACCEPT are plain lowercase strings; a status differing only in case will not
     * match them through equals.
     */
    public static final String REJECT = "reject";
    public static final String ACCEPT = "accept";
    private String resourceKey;
    private String effectiveTimes;
    private String desc;
    private String name;
    private String status;
    /**
     * The send and authorization counts are strings, so numeric use needs parsing, and a null or
     * non-numeric value must be handled by whoever parses it.
     */
    private String sendCount;
    private String authCount;

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getEffectiveTimes() {
        return effectiveTimes;
    }

    public void setEffectiveTimes(String effectiveTimes) {
        this.effectiveTimes = effectiveTimes;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSendCount() {
        return sendCount;
    }

    public void setSendCount(String sendCount) {
        this.sendCount = sendCount;
    }

    public String getAuthCount() {
        return authCount;
    }

    public void setAuthCount(String authCount) {
        this.authCount = authCount;
    }
}
