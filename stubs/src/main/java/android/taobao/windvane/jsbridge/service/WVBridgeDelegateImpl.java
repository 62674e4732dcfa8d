package android.taobao.windvane.jsbridge.service;

import android.taobao.windvane.base.IBridgeDelegateService;

// Stand-in for WindVane's default bridge delegate: leaves the JS bridge's navigation as it is.
public class WVBridgeDelegateImpl implements IBridgeDelegateService {
}
