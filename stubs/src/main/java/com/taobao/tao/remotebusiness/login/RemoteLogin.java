package com.taobao.tao.remotebusiness.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.intf.Mtop;

// Stand-in for the API gateway's sign-in registry: signed out unless a sign-in is set (by a test).
public class RemoteLogin {
    private static final IRemoteLogin SIGNED_OUT = new IRemoteLogin() {
        @Override
        public boolean isSessionValid() {
            return false;
        }

        @Override
        public LoginContext getLoginContext() {
            return null;
        }
    };
    private static final Map<Object, IRemoteLogin> logins = new ConcurrentHashMap<>();

    public static void setLoginImpl(Mtop mtop, IRemoteLogin login) {
        Object key = mtop != null ? mtop : RemoteLogin.class;
        if (login == null) {
            logins.remove(key);
        } else {
            logins.put(key, login);
        }
    }

    public static IRemoteLogin getLogin(Mtop mtop) {
        IRemoteLogin login = logins.get(mtop != null ? mtop : RemoteLogin.class);
        return login != null ? login : SIGNED_OUT;
    }

    public static boolean isSessionValid(Mtop mtop, String userInfo) {
        return getLogin(mtop).isSessionValid();
    }
}
