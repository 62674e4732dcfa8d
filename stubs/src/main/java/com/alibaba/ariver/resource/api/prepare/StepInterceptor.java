package com.alibaba.ariver.resource.api.prepare;

import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's StepInterceptor: watches (and may stop) the prepare steps. before() returning true skips the step's own work.
public interface StepInterceptor {
    void init(PrepareContext context, PrepareCallback callback);

    void onGetAppInfo(AppModel appModel);

    boolean onError(PrepareException exception, PrepareController controller);

    boolean before(PrepareStep step, PrepareController controller);

    boolean after(PrepareStep step, PrepareController controller);
}
