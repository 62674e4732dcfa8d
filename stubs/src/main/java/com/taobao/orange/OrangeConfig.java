package com.taobao.orange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Orange remote config client: an in-memory store of config groups (key/values) that the
// host fills with putConfigs; listeners of a group are told when it changes.
public class OrangeConfig {
    private static final OrangeConfig instance = new OrangeConfig();

    private final Map<String, Map<String, String>> groups = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public interface OConfigListener {
        void onConfigUpdate(String groupName, Map<String, String> configs);
    }

    public static OrangeConfig getInstance() {
        return instance;
    }

    /** A copy of the group's configs, or null when the group is unknown. */
    public synchronized Map<String, String> getConfigs(String groupName) {
        Map<String, String> configs = groups.get(groupName);
        return configs != null ? new HashMap<>(configs) : null;
    }

    public void putConfigs(String groupName, Map<String, String> configs) {
        List<OConfigListener> toTell = new ArrayList<>();
        synchronized (this) {
            groups.put(groupName, new HashMap<>(configs));
            for (Object[] entry : listeners) {
                if (Arrays.asList((String[]) entry[0]).contains(groupName)) {
                    toTell.add((OConfigListener) entry[1]);
                }
            }
        }
        for (OConfigListener listener : toTell) {
            listener.onConfigUpdate(groupName, new HashMap<>(configs));
        }
    }

    public synchronized void registerListener(String[] groupNames, OConfigListener listener) {
        listeners.add(new Object[]{groupNames, listener});
    }

    public synchronized void unregisterListener(OConfigListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }
}
