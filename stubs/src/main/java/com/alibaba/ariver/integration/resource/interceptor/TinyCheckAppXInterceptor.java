package com.alibaba.ariver.integration.resource.interceptor;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;

// Stand-in for the mini-app kernel's TinyCheckAppXInterceptor: before START it checks that the base library (appx) meets the
// app's needs. This stand-in knows of no minimum appx version, so the check passes.
public class TinyCheckAppXInterceptor implements StepInterceptor {
    private PrepareController controller;

    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
    }

    @Override
    public void onGetAppInfo(AppModel appModel) {
    }

    @Override
    public boolean onError(PrepareException exception, PrepareController controller) {
        return false;
    }

    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        return false;
    }

    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        this.controller = controller;
        return false;
    }

    public boolean checkAppxMinVersion(PrepareContext context) {
        return true;
    }

    public void onUpdateSuccess(boolean resolved) {
    }

    /** A failed appx update stops the prepare flow unless fallback allows the old appx. */
    public void onUpdateFail(boolean fallback) {
        if (!fallback && controller != null) {
            controller.moveToError(new PrepareException("7", "appx check failed"));
        }
    }
}
