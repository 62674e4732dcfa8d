package mtopsdk.xstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the API gateway SDK's XState: values kept per key (e.g. an instance and app key) for the requests to send.
public class XState {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static void setValue(String key, String name, String value) {
        if (value == null) {
            removeKey(key, name);
        } else {
            VALUES.put(key + "|" + name, value);
        }
    }

    public static String getValue(String key, String name) {
        return VALUES.get(key + "|" + name);
    }

    public static void removeKey(String key, String name) {
        VALUES.remove(key + "|" + name);
    }
}
