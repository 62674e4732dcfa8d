package com.alibaba.ariver.engine.api.resources;

import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's ResourceLoadPoint: the extension point that finds a page's
// resource (from its app's packages) by url; null when none has it.
public interface ResourceLoadPoint extends Extension {
    Resource load(ResourceLoadContext context);
}
