/*
 * Inputs one PrefetchExprParser reads: target URL, parameter blacklist, per-key argument arrays
 * and launch intent.
 */
package com.alibaba.triver.open.prefetch.expr;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ExprParserParams implements Serializable {

    public String targetUrl;
    public List<String> blacklist;
    /**
     * Left null by the constructor; PrefetchExprParser.getUri fills it from targetUrl.
     */
    public Uri uri;
    public Map ext;
    public Map<String, String[]> subParam;
    public Intent intent;


    public ExprParserParams(String url, Map<String, String[]> params, List<String> blacklist, Intent intent) {
        this.targetUrl = url;
        this.subParam = params;
        this.blacklist = blacklist;
        this.intent = intent;
    }

}
