package com.ali.auth.third.core.model;

// Stand-in for the sign-in SDK's Session: the signed-in user.
public class Session {
    public String openId;
    public String openSid;
    public String nick;
    public String avatarUrl;
}
