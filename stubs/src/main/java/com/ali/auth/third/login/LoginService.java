package com.ali.auth.third.login;

import com.ali.auth.third.core.model.Session;

// Stand-in for the sign-in SDK's LoginService: the current session.
public interface LoginService {
    Session getSession();

    boolean checkSessionValid();
}
