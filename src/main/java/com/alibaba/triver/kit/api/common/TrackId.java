/*
 * Maps each tracking constant to a fixed string returned by value(); that string is not the enum
 * name, e.g. Prop_networkType gives networktype.
 */
package com.alibaba.triver.kit.api.common;

public enum  TrackId {

    Prop_networkType("networktype"),
    Statistic_networkCount("networkCount"),
    Event_networkStart("networkStart"),
    Behavior_share("share"),
    Error_WebEngine("WebEngineError");

    private String trackId;

    TrackId(String trackId) {
        this.trackId = trackId;
    }

    public String value() {
        return this.trackId;
    }

}
