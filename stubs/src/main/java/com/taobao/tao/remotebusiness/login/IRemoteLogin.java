package com.taobao.tao.remotebusiness.login;

// Stand-in for the API gateway's sign-in hook.
public interface IRemoteLogin {
    boolean isSessionValid();

    LoginContext getLoginContext();
}
