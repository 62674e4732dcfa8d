package com.taobao.tao.remotebusiness.login;

// Stand-in for the API gateway's signed-in user.
public class LoginContext {
    public String sid;
    public String userId;
    public String nickname;
}
