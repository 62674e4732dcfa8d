package android.taobao.windvane.extra.service;

import android.content.Context;
import android.taobao.windvane.base.IUCService;
import android.taobao.windvane.extra.core.UCParamData;

// Stand-in for WindVane's default UC service: the built-in core, one render process, no download over mobile data.
public class WVUCService implements IUCService<UCParamData> {
    protected final Context mContext;

    public WVUCService(Context context) {
        mContext = context;
    }

    @Override
    public void updateConfig(UCParamData config) {
    }

    @Override
    public int getCorePolicy() {
        return 0;
    }

    @Override
    public int renderMultiType() {
        return 0;
    }

    @Override
    public int gpuMultiType() {
        return 0;
    }

    @Override
    public boolean open4GDownload() {
        return false;
    }
}
