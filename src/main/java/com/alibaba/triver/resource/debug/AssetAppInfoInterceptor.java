/*
 * Replaces the app info for one fixed app id with a copy bundled as an asset, once the SETUP
 * prepare step has run. init keeps the PrepareContext, and after reads the app id from it and
 * writes the loaded model back into it. The other hooks do nothing, and every hook returns false.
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

public class AssetAppInfoInterceptor implements StepInterceptor {

    /**
     * Set in init and dereferenced in after, so init must run before any step callback.
     */
    private PrepareContext context;

    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        this.context = context;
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
            // Only this exact id is redirected; any other app keeps the info produced by the
            // normal prepare flow.
            if (context.getAppId().equals("3000000000000103")) {
                String appInfoJson = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "3000000000000103.appinfo.json");
                // The asset name is the same id plus a fixed suffix, and its JSON must parse into
                // an AppModel.
                AppModel appModel = JSONObject.parseObject(appInfoJson, AppModel.class);
                context.setupAppInfo(appModel);
                // The installed asset copy is marked as not coming from the origin, and the update
                // mode is switched to ASYNC right after.
                context.setOriginHasAppInfo(false);
                context.updateMode = UpdateMode.ASYNC;
                return false;
            }
        }
        return false;
    }
}
