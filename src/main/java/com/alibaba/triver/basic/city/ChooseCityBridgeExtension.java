/*
 * Lets a page open a native city picker and get back the city the user chose. The bridge call
 * builds a CityPicker on the page's activity, and first converts any city and hot-city lists from
 * the caller into City objects for it. The picker's callback answers that same bridge call later,
 * once the user picks or cancels. The response is sent from the callback, not when getCities
 * returns, so the call stays open while the picker is showing.
 */
package com.alibaba.triver.basic.city;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.city.adapter.CityPickCallback;
import com.alibaba.triver.basic.city.model.City;
import com.alibaba.triver.basic.city.model.CustomCity;
import com.alibaba.triver.basic.city.widget.CityPicker;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityBridgeExtension implements BridgeExtension {

    /**
     * Shows the city picker and responds with the picked city's name and ad code.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void getCities(@BindingNode(App.class) App app,
                          @BindingApiContext(required = true) ApiContext context,
                          @BindingParam(name = "needHotCity", booleanDefault = true) boolean needHotCity,
                          @BindingParam(name = "showLocatedCity", booleanDefault = false) boolean showLocatedCity,
                          @BindingParam(name = "customCities") Object[] customCities,
                          @BindingParam(name = "customHotCities") Object[] customHotCities,
                          @BindingCallback BridgeCallback callback) {
        // The API context is required, and the activity it gives must be a FragmentActivity for
        // the cast below.
        final Activity activity = context.getActivity();

        // This is set on the host activity itself before the picker is built, so the style stays
        // on that activity after the picker closes.
        activity.setTheme(R.style.TRDefaultCityPickerTheme);
        // The caller's cities and hot cities, each {city, adCode}, take the place of the default
        // list and hot cities.
        CityPicker.from((FragmentActivity) activity)
                .setEnabled(true)
                .setCustomCity((CustomCity) null)
                .setCityList(toCities(customCities))
                .setHotCityList(toCities(customHotCities))
                .setNeedHotCity(needHotCity)
                .setShowLocatedCity(showLocatedCity)
                .setCallback(new CityPickCallback() {
                    @Override
                    public void onLocate() {
                    }

                    // A success response is sent on pick and a failure response on cancel.
                    // Locate sends nothing.
                    @Override
                    public void onPick(int i, City city) {
                        // A pick answers with city and adCode only, with no success key; for a
                        // custom entry missing a key, that value is null.
                        JSONObject data = new JSONObject();
                        data.put("city", city.getName());
                        data.put("adCode", city.getAdCode());
                        callback.sendJSONResponse(data);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel answers with just success false, so the page tells it apart
                        // from a pick by that key.
                        JSONObject data = new JSONObject();
                        data.put("success", false);
                        callback.sendJSONResponse(data);
                    }
                }).show();
    }

    /** The cities of a list of {city, adCode} objects; null when the list is absent or empty. */
    private static List<City> toCities(Object[] items) {
        if (items == null || items.length == 0) {
            // An absent array and an empty array both reach the picker as null rather than as an
            // empty list.
            return null;
        }
        List<City> cities = new ArrayList<City>();
        for (Object item : items) {
            // Serializing and then re-parsing turns whatever the bridge bound for the entry, such
            // as a map or JSONObject, into a JSONObject whose keys can be read.
            JSONObject city = JSON.parseObject(JSON.toJSONString(item));
            // Only the name and ad code come from the caller; the two middle constructor arguments
            // are always empty strings.
            cities.add(new City(city.getString("city"), "", "", city.getString("adCode")));
        }
        return cities;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onFinalized() {

    }
}
