/*
 * Holds one launch or page-load report passed to ITriverAppMonitorProxy. The nested Builder
 * collects values through chained setters. Then create() overrides some of them from the App,
 * taken from setApp or from the Page's App: app id, versions, template id and version, plus extras
 * from scene params. It also derives the page path from the Page URI. The resulting object has
 * public, mutable fields.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;

import java.util.HashMap;
import java.util.Map;

public class TriverLaunchPointer {
    private static final String TAG = "TriverLaunchPointer";
    public String appId;
    public String version;
    public String developerVersion;
    public String templateId;
    public String templateVersion;
    public String stage;
    public String page;
    public String newStage;
    public Double status;
    public String errorCode;
    public String errorMsg;
    public Double isFirstPage;
    /**
     * Holds the Builder's map itself, not a copy.
     */
    public HashMap extra;
    /**
     * Clone made in setStartParams; Bundle.clone is shallow, so nested objects are shared.
     */
    public Bundle startParams;
    public String memInfo;

    private TriverLaunchPointer(Builder builder) {
        appId = builder.appId;
        version = builder.version;
        developerVersion = builder.developerVersion;
        templateId = builder.templateId;
        templateVersion = builder.templateVersion;
        stage = builder.stage;
        page = builder.pagePath;
        status = builder.status;
        errorCode = builder.errorCode;
        errorMsg = builder.errorMsg;
        isFirstPage = builder.isFirstPage;
        extra = builder.extra;
        newStage = builder.newStage;
        startParams = builder.startParams;
        memInfo = builder.memInfo;
    }

    public static Builder build() {
        return new Builder();
    }

    public static final class Builder {

        String appId;
        String version;
        String developerVersion;
        String templateId;
        String templateVersion;
        String stage;
        String pagePath;
        Double status;
        String errorCode;
        String errorMsg;
        Double isFirstPage;
        String newStage;
        String memInfo;
        App app;
        Page page;
        Bundle startParams;

        /**
         * Extras keyed by name; null values are allowed, since putExtra does not check them.
         */
        public HashMap<String, Object> extra = new HashMap<>();

        public Builder() {
        }

        public Builder setAppId(String val) {
            appId = val;
            return this;
        }

        public Builder setVersion(String val) {
            version = val;
            return this;
        }

        public Builder setNewStage(String val) {
            newStage = val;
            return this;
        }

        public Builder setDeveloperVersion(String val) {
            developerVersion = val;
            return this;
        }

        public Builder setTemplateId(String val) {
            templateId = val;
            return this;
        }

        public Builder setTemplateVersion(String val) {
            templateVersion = val;
            return this;
        }

        public Builder setStage(String val) {
            stage = val;
            return this;
        }

        public Builder setPagePath(String val) {
            pagePath = val;
            return this;
        }

        public Builder setStatus(Double val) {
            status = val;
            return this;
        }

        public Builder setErrorCode(String val) {
            errorCode = val;
            return this;
        }

        public Builder setErrorMsg(String val) {
            errorMsg = val;
            return this;
        }

        public Builder setIsFirstPage(Double val) {
            isFirstPage = val;
            return this;
        }

        public Builder setApp(App val) {
            app = val;
            return this;
        }

        public Builder setPage(Page val) {
            page = val;
            return this;
        }

        /**
         * A null bundle leaves any earlier value in place. Cloning stops later top-level changes
         * to the caller's Bundle from reaching the report.
         */
        public Builder setStartParams(Bundle bundle) {
            if (bundle != null) {
                startParams = (Bundle)bundle.clone();
            }
            return this;
        }

        public Builder putExtra(String key, Object value) {
            extra.put(key, value);
            return this;
        }


        /**
         * Only abTestTag, startMemory and highMemory are copied into the extras; a key missing
         * from the map is stored as null.
         */
        public Builder setMemInfo(Map<String, String> memInfo) {
            if (memInfo != null && !memInfo.isEmpty()) {
                putExtra("abTestTag", memInfo.get("abTestTag")).putExtra("startMemory", memInfo.get("startMemory")).putExtra("highMemory", memInfo.get("highMemory"));
            }
            return this;
        }

        /**
         * The App from setApp takes priority over the Page's App; when neither is present, the
         * values already set are used unchanged.
         */
        public TriverLaunchPointer create() {
            App theApp = app;
            if (null == theApp && null != page) {
                theApp = page.getApp();
            }
            if (null != theApp) {
                // A non-null app id replaces any value set earlier. When a template config exists,
                // its id and version replace earlier values even if they are null, so a caller's
                // setTemplateId can be overwritten.
                if (null != theApp.getAppId()) {
                    setAppId(theApp.getAppId());
                }
                AppModel appModel = theApp.getData(AppModel.class);
                if (null != appModel) {
                    setVersion(appModel.getAppVersion());
                    if (null != appModel.getAppInfoModel()) {
                        setDeveloperVersion(appModel.getAppInfoModel().getDeveloperVersion());
                        TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
                        if (null != templateConfigModel) {
                            setTemplateId(templateConfigModel.getTemplateId());
                            setTemplateVersion(templateConfigModel.getTemplateVersion());
                        }
                    }
                }
                // monitorTime is elapsedRealtime minus the stored stamp; the difference is only
                // meaningful if the stamp was taken from the same clock.
                if (theApp.getSceneParams() != null && theApp.getSceneParams().containsKey("jumpAppStartTimeStamp")) {
                    long startTimeStamp = theApp.getSceneParams().getLong("jumpAppStartTimeStamp");
                    long endTimeStamp = SystemClock.elapsedRealtime();
                    putExtra("monitorTime", endTimeStamp - startTimeStamp);
                }

                if (theApp.getSceneParams() != null && theApp.getSceneParams().containsKey("currentStage")) {
                    putExtra("currentStage", theApp.getSceneParams().getString("currentStage"));
                }
            }

            if (null != page) {
                try {
                    // The page path is the hash part of the page URI; a failure is logged and
                    // leaves pagePath unset.
                    setPagePath(UrlUtils.getHash(page.getPageURI()));
                }catch (Exception e){
                    RVLogger.e(TAG, e);
                }
            }
            return new TriverLaunchPointer(this);
        }
    }

    @Override
    public String toString() {
        return "TriverLaunchPointer{" +
            "appId='" + appId + '\'' +
            ", version='" + version + '\'' +
            ", developerVersion='" + developerVersion + '\'' +
            ", templateId='" + templateId + '\'' +
            ", templateVersion='" + templateVersion + '\'' +
            ", stage='" + stage + '\'' +
            ", page='" + page + '\'' +
            ", newStage='" + newStage + '\'' +
            ", status=" + status +
            ", errorCode='" + errorCode + '\'' +
            ", errorMsg='" + errorMsg + '\'' +
            ", isFirstPage=" + isFirstPage +
            ", extra=" + extra +
            ", startParams=" + startParams +
            '}';
    }
}
