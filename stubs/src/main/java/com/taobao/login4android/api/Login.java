package com.taobao.login4android.api;

// Stand-in for the sign-in SDK: nobody is signed in, so there is no avatar.
public class Login {
    public static String getHeadPicLink() {
        return null;
    }
}
