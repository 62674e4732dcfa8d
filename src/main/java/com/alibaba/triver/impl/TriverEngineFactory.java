/*
 * Builds the engine for each page request and reports one fixed engine type. A parent app started
 * with isCanal set to "true" gets an engine loaded by reflection, and every other node gets a
 * TriverEngineImpl.
 */
package com.alibaba.triver.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.engine.TriverEngineImpl;

public class TriverEngineFactory implements EngineFactory {
    private static final String LOG_TAG = "TriverEngineFactory";

    @Override
    public String getEngineType(String pageURL) {

        return "TINY";
    }

    /**
     * Only an App parent with non-null start params and isCanal exactly "true" takes the
     * reflective path; TextUtils.equals treats a missing value as unequal, so every other case
     * returns createDefaultEngine.
     */
    @Override
    public RVEngine createEngine(String pageURL, Node parentNode, String token) {
        RVLogger.d(LOG_TAG, "createEngine " + pageURL);
        if (parentNode instanceof App) {
            if (((App) parentNode).getStartParams() != null) {
                String isCanal = ((App) parentNode).getStartParams().getString("isCanal");
                if (TextUtils.equals("true", isCanal)) {
                    try {
                        // Loaded by name, so the class need not be present; if the lookup, the
                        // (String, Node) constructor or the cast fails, the error is logged and
                        // the method falls through to return null instead of building the default
                        // engine.
                        Class cl = Class.forName("com.alibaba.triver.cannal_engine.engine.TRCanalEngineImpl");
                        return (BaseEngineImpl) cl.getConstructor(String.class, Node.class).newInstance(token, parentNode);
                    } catch (Throwable throwable) {
                        RVLogger.e(LOG_TAG, throwable);
                    }
                } else {
                    return createDefaultEngine(parentNode, token);
                }
            } else {
                return createDefaultEngine(parentNode, token);
            }

        } else {
            return createDefaultEngine(parentNode, token);
        }

        return null;
    }

    public RVEngine createDefaultEngine(Node parentNode, String token) {
        return new TriverEngineImpl(token, parentNode);
    }
}
