package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the user-track SDK's hit builders: a hit is a map of fields.
public class UTHitBuilders {

    public static class UTHitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                fields.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String pageName, String controlName) {
            fields.put("PAGE", pageName);
            fields.put("EVENTID", "2101");
            fields.put("ARG1", pageName + "_" + controlName);
        }
    }
}
