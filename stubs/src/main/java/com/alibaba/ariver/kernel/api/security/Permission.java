package com.alibaba.ariver.kernel.api.security;

// Stand-in for the mini-app kernel's Permission: what a bridge extension needs granted (none here).
public interface Permission {
    String authority();

    String description();
}
