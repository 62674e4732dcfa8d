package com.alibaba.ariver.resource.api.content;

import com.alibaba.ariver.engine.api.resources.Resource;

import java.util.Set;

// Stand-in for the mini-app kernel's ResourcePackage: a loaded package (app or plugin) whose files are looked up by url.
public interface ResourcePackage {
    /** The urls of the package's files. */
    Set<String> keySet();

    /** The file the query names, or null. */
    Resource get(ResourceQuery query);

    /** Blocks until the package is read (setup done). */
    void waitForSetup();

    /** The package's app version, or null when its app model is unknown. */
    String version();
}
