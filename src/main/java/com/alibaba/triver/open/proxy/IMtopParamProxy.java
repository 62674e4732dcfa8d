/*
 * Declares a proxy contract whose implementations read request parameters from a JSON object and a
 * bundle, together with a string and an app model.
 */
package com.alibaba.triver.open.proxy;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

public interface IMtopParamProxy extends Proxiable {

    void parseMtopParam(JSONObject jsonObject, Bundle bundle, String s, AppModel app);
}
