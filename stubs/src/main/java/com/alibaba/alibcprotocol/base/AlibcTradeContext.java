package com.alibaba.alibcprotocol.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.alibcprotocol.param.AlibcBizParams;

import java.lang.ref.WeakReference;
import java.util.Map;

// Stand-in for the Baichuan protocol's AlibcTradeContext: the state of the current trade call (where to show, its params).
public class AlibcTradeContext {
    private static final AlibcTradeContext INSTANCE = new AlibcTradeContext();

    public Context context;
    public WeakReference<Activity> mActivity;
    public WeakReference<Activity> mRawActivity;
    public Object showParams;
    public Object taokeParams;
    public AlibcBizParams bizParams;
    public Map<String, Object> extParams;

    public static AlibcTradeContext getInstance() {
        return INSTANCE;
    }
}
