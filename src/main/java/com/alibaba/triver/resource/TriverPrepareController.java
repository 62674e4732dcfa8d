/*
 * Prepare controller for app launch that installs its own interceptors and fills launch entry info
 * from fetched app info. The constructor binds the context and callback and sets the interceptors.
 * AppPrepareChecker is always added, the appx check is added unless closeAppxForceUndate is on,
 * and the mock app info interceptor is added in debug builds. When app info arrives, its title,
 * icon, slogan and extend info are written into the entry info, which is then set on the context.
 * An error reaches the base controller first and then the callback's prepareFail.
 */
package com.alibaba.triver.resource;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.prepare.controller.BasePrepareController;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.resource.debug.MockAppInfoInterceptor;
import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TriverPrepareController extends BasePrepareController {

    private static final String logTag = "Ariver:LaunchPrepareController";
    private static final String errorPageUrlFormat = "https://render.alipay.com/p/s/tinyapperror/?appId=%s&errorCode=%d";
    private static final int interceptorErrorCode = 1001;
    private static final int unknownErrorCode = 50002;
    private AtomicBoolean firstRun = new AtomicBoolean(true);
    private PrepareContext prepareContext;

    public TriverPrepareController(PrepareContext prepareContext, PrepareCallback callback) {
        this.bindContext(prepareContext, callback);
        this.prepareContext = prepareContext;
        List interceptors = new ArrayList<>();
        interceptors.add(new AppPrepareChecker());
        if (!CommonUtils.closeAppxForceUndate()) {
            interceptors.add(new AppxCheckInterceptor());
        }
        if (CommonUtils.isApkDebug()) {
            interceptors.add(new MockAppInfoInterceptor());
        }
        setInterceptors(interceptors);
    }

    @Override
    public void onGetAppInfo(@NonNull AppModel appModel) {
        super.onGetAppInfo(appModel);
        // Without an app info model, the base handling still runs but the entry info is left
        // unchanged.
        if (appModel.getAppInfoModel() == null) {
            return;
        }

        EntryInfo entryInfo = prepareContext.getEntryInfo();
        if (entryInfo == null) {
            entryInfo = new EntryInfo();
        }
        // A non-empty alias wins. A null or empty alias falls back to the name.
        if (!TextUtils.isEmpty(appModel.getAppInfoModel().getAlias())) {
            entryInfo.title = appModel.getAppInfoModel().getAlias();
        } else {
            entryInfo.title = appModel.getAppInfoModel().getName();
        }
        entryInfo.iconUrl = appModel.getAppInfoModel().getLogo();
        entryInfo.slogan = appModel.getAppInfoModel().getDesc();
        if (entryInfo.extraInfo == null) {
            entryInfo.extraInfo = new JSONObject();
        }
        if (appModel.getExtendInfos() != null) {
            // The extend infos are stored as a clone() under "extendInfo". Their appLoadingConfig,
            // when present, is also cloned to the top level of extraInfo.
            entryInfo.extraInfo.put("extendInfo", appModel.getExtendInfos().clone());
            JSONObject appLoadingConfig = appModel.getExtendInfos().getJSONObject("appLoadingConfig");
            if (appLoadingConfig != null) {
                entryInfo.extraInfo.put("appLoadingConfig", appLoadingConfig.clone());
            }
        } else {
            // With no extend infos, the key is written as null, which replaces any earlier value
            // under it.
            entryInfo.extraInfo.put("extendInfo", null);
        }
        context.setEntryInfo(entryInfo);
    }

    public PrepareStep getCurrentStep() {
        return currentExecutingStep;
    }

    @Override
    public void moveToError(PrepareException exception) {
        super.moveToError(exception);
        // The callback may be null. The base moveToError has already run either way.
        if (callback != null) {
            callback.prepareFail(this.context.getPrepareData(), exception);
        }
    }

}
