package com.alibaba.ariver.integration;

import com.alibaba.ariver.app.api.Page;

// Stand-in for the mini-app kernel's page-created callback (obfuscated name as its callers use it).
public interface b {
    void a(Page page);
}
