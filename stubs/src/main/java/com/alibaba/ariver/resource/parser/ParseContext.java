package com.alibaba.ariver.resource.parser;

// Stand-in for the mini-app kernel's ParseContext: what a package parse works on.
public class ParseContext {
    public String appId;
    public String packagePath;
    /** The url prefix the package's files are served under (the app's vhost). */
    public String onlineHost;
    /** Whether the parsed package must be checked (here: it must hold at least one file). */
    public boolean needVerify;
}
