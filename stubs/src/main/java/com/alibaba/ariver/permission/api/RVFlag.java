package com.alibaba.ariver.permission.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Stand-in for the kernel's in-memory auth flags: which app sessions the user has granted the
// user-info scope in.
public class RVFlag {
    private static final Set<String> GRANTED = Collections.synchronizedSet(new HashSet<String>());

    public static boolean getOpenAuthGrantFlag(String sessionId) {
        return sessionId != null && GRANTED.contains(sessionId);
    }

    public static void setOpenAuthGrantFlag(String sessionId, boolean granted) {
        if (sessionId == null) {
            return;
        }
        if (granted) {
            GRANTED.add(sessionId);
        } else {
            GRANTED.remove(sessionId);
        }
    }
}
