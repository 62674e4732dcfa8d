package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

// Stand-in for the user-track SDK's custom hit builder: page, event id, three args and properties as hit fields.
public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> properties) {
        setProperties(properties);
        fields.put("PAGE", pageName);
        fields.put("EVENTID", String.valueOf(eventId));
        fields.put("ARG1", arg1);
        fields.put("ARG2", arg2);
        fields.put("ARG3", arg3);
    }
}
