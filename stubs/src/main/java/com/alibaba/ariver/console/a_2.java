package com.alibaba.ariver.console;

import com.alibaba.ariver.console.a.c;

// Stand-in for the mini-app kernel's debug console listener (obfuscated name as its callers use it): receives the console's render.
public interface a_2 {
    void a(c consoleRender);
}
