/*
 * In APK debug builds, swaps the app info for a mock built from a bundled template whose package
 * URL points at a debug download. init picks up a DebugInfo from the scene params. On the SETUP
 * step, after fills the template with the current app id and that URL and installs it into the
 * PrepareContext. Without a DebugInfo nothing changes, and every hook returns false.
 */
package com.alibaba.triver.resource.debug;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.utils.CommonUtils;

public class MockAppInfoInterceptor implements StepInterceptor {

    private PrepareContext context;
    /**
     * Null unless this is an APK debug build and the scene params carry a value under debugInfo;
     * after does nothing while it is null.
     */
    private DebugInfo debugInfo;

    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        this.context = context;
        if (CommonUtils.isApkDebug() && this.context.getSceneParams() != null) {
            debugInfo = (DebugInfo) this.context.getSceneParams().getSerializable("debugInfo");
        }
    }

    @Override
    public void onGetAppInfo(AppModel appModel) {

    }

    @Override
    public boolean onError(PrepareException e, PrepareController controller) {
        return false;
    }

    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        return false;
    }

    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        if (step.getType() == StepType.SETUP) {
            if (debugInfo != null) {
                String mockJson = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "triver.mock.appinfo.json");
                String downloadUrl = debugInfo.getDownloadUrl();

                // Every <id> placeholder in the template is replaced with the app id before
                // parsing. The template's package URL is then overwritten with the debug download
                // URL.
                AppModel appModel = JSONObject.parseObject(mockJson.replace("<id>", context.getAppId()), AppModel.class);
                appModel.getAppInfoModel().setPackageUrl(downloadUrl);
                context.setupAppInfo(appModel);
                context.setOriginHasAppInfo(false);
                context.updateMode = UpdateMode.ASYNC;
                // Flags the files for deletion on exit; scene params are known to be non-null
                // here, because debugInfo is only set when they were non-null in init.
                context.getSceneParams().putBoolean("deleteFileWhenExit", true);
            }
        }
        return false;
    }
}
