package com.ali.auth.third.core;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the sign-in SDK's MemberSDK: its services by interface. The LoginService is signed out
// unless a test sets one that is signed in.
public class MemberSDK {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(LoginService.class, new LoginService() {
            @Override
            public Session getSession() {
                return null;
            }

            @Override
            public boolean checkSessionValid() {
                return false;
            }
        });
    }

    public static Object getService(Class<?> clazz) {
        return SERVICES.get(clazz);
    }

    public static <T> void setService(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);
    }
}
