/*
 * Answers getCurrentLocation from a page with a single AMap location fix, sent as a JSON response.
 * The call first picks a Context. If the static permissionGranted flag is set, it goes straight to
 * requestLocation; otherwise checkPermission runs, which may ask the user and continue later in
 * LocalPermissionReceiver when the result arrives as a local broadcast. requestLocation configures
 * the client shared through LocationClientHolder, and handleLocation turns the fix into the
 * response, adding more address fields the higher requestType is and, at 3 or above, nearby POIs.
 * The request parameters travel in one JSONObject through all these steps, and
 * location_broadcast_start and location_broadcast_end bracket every fix attempt.
 */
package com.alibaba.triver.basic.api;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 功能说明：提供API  LocationBridgeExtension
 *   - getCurrentLocation     // 获取当前地理位置
 * </pre>
 */
public class LocationBridgeExtension implements BridgeExtension {

    private static final String TAG = "LocationBridge";

    /**
     * Sent with requestPermissions and checked by LocalPermissionReceiver, which ignores results
     * that carry any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 19; // access fine/coarse location

    // 定位系统服务未打开
    private static int ERROR_SERVICE_DISABLED = 11;

    /**
     * Looked up on first use on API 28 and above; because the field is static, it is then kept for
     * the process.
     */
    private static LocationManager locationManager = null;

    // 返回json的定位失败
    private static int ERROR_LOCATION_FAILED = 13;

    /**
     * Both location permissions are checked one by one, and only the missing ones are requested.
     */
    protected static String[] sRequirePermissions = new String[] {
        // -------- fine/coarse location --------
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    // 是否已取得定位权限
    private static boolean permissionGranted = false;

    /**
     * 获取当前的地理位置
     */
    @ActionFilter
    public void getCurrentLocation(@BindingParam(value = "cacheTimeout", intDefault = 30) int cacheTimeout,
        @BindingParam(value = "requestType", intDefault = 0) int requestType,
        @BindingParam(value = "timeout", intDefault = 10) int timeout, @BindingParam("bizType") String bizType,
        @BindingNode(Page.class) Page page, @BindingCallback final BridgeCallback callback) {
        try {
            // The parameters are copied into one object so they survive the permission round trip
            // and reach buildLocationOption and handleLocation; values not given arrive as the
            // defaults 30, 0 and 10.
            final JSONObject params = new JSONObject();
            params.put("cacheTimeout", cacheTimeout);
            params.put("requestType", requestType);
            params.put("timeout", timeout);
            params.put("bizType", bizType);

            // do request location
            Context context = null;
            // The page's activity is preferred because requestPermissions is an Activity method;
            // the top activity and then the application context are fallbacks.
            if (page.getPageContext() != null && page.getPageContext().getActivity() != null) {
                context = (Context)page.getPageContext().getActivity();
            } else {
                context = RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
            }

            if (context == null) {
                context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            }

            // Once any call has been granted, the static flag skips all checks for every later
            // call in the process.
            if (permissionGranted) {
                // 已经授权
                requestLocation(context, params, callback);
            } else {
                // 未取得授权
                checkPermission(context, params, callback);
            }
        } catch (Exception e) {
            // Failures are only logged, and no response is sent to the callback in that case.
            RVLogger.e(TAG, "getCurrentLocation exception:", e);
        }
    }

    /**
     * 运行时权限检查
     */
    private void checkPermission(final Context context, final JSONObject params, final BridgeCallback h5CallBack) {
        // Below API 23, or for an app targeting below 23, location permissions are granted at
        // install time, so the flag is set and the fix is requested at once.
        try {
            // -------- Android 6.0+, get permission. --------
            if (Build.VERSION.SDK_INT < 23 || context.getApplicationInfo().targetSdkVersion < 23) {
                // 不用动态申请权限，直接执行
                permissionGranted = true;
                requestLocation(context, params, h5CallBack);
                return;
            }

            // not granted, ask permission.
            if (!permissionGranted) {
                // On API 28 and above, a disabled location service is reported with error 11
                // before any permission is asked; isLocationEnabled is called through reflection.
                if (Build.VERSION.SDK_INT >= 28) {
                    if (locationManager == null) {
                        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                    }
                    boolean locationEnabled = (boolean)locationManager.getClass().getDeclaredMethod("isLocationEnabled").invoke(locationManager);
                    if (!locationEnabled) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("error", ERROR_SERVICE_DISABLED);
                        jsonObject.put("errorMessage", "定位服务未打开");
                        h5CallBack.sendJSONResponse(jsonObject);
                        return;
                    }
                }

                final List<String> unauthorizedPerms = new ArrayList<>();
                // 过滤没有授权的权限
                for (String perm : sRequirePermissions) {
                    // checkSelfPermission is found by reflection on the context's class, and any
                    // result other than PERMISSION_GRANTED marks the permission as missing.
                    int checkResult = (int)context.getClass().getMethod("checkSelfPermission", String.class).invoke(context, perm);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        unauthorizedPerms.add(perm);
                    }
                }

                // 存在未授权的权限
                if (unauthorizedPerms.size() > 0) {
                    // ask permission
                    LocalBroadcastManager.getInstance(context)
                        .registerReceiver(new LocalPermissionReceiver(context, params, h5CallBack),
                            new IntentFilter("actionRequestPermissionsResult"));
                    // ask for permission for fine/coarse location access
                    String[] aPerm = unauthorizedPerms.toArray(new String[unauthorizedPerms.size()]);
                    // The receiver is registered before the request so that the result broadcast
                    // has a listener when it comes. requestPermissions is found only when context
                    // is an Activity; otherwise getMethod throws, and the exception is caught and
                    // logged below.
                    context.getClass().getMethod("requestPermissions", String[].class, int.class).invoke(context, aPerm, REQUEST_PERMISSION_CODE);
                } else {
                    // authorized
                    permissionGranted = true;
                    // Every permission is already held, so the flag is set and the fix is
                    // requested.
                    requestLocation(context, params, h5CallBack);
                }
            }
        }catch (Exception e){
            RVLogger.e(TAG, "checkPermission e:", e);
        }

    }

    /**
     * 广播（通知定位服务开始）
     */
    private static void broadcastStart(Context context) {
        // A local broadcast without extras, seen only by receivers in this process that registered
        // through LocalBroadcastManager.
        final String action = "location_broadcast_start";
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 广播（通知定位服务结束）
     */
    private static void broadcastEnd(Context context) {
        // Sent on every outcome of handleLocation, whether a fix or a failure.
        final String action = "location_broadcast_end";
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 根据请求参数构建定位选项
     */
    private static AMapLocationClientOption buildLocationOption(final JSONObject params) {
        // getInteger returns an Integer that is unboxed here; getCurrentLocation always fills both
        // keys.
        int cacheTimeout = params.getInteger("cacheTimeout");
        int timeout = params.getInteger("timeout");

        AMapLocationClientOption option = new AMapLocationClientOption();
        // Only whether cacheTimeout is positive matters; its value does not reach the option.
        if (cacheTimeout > 0) {
            // 启用定位缓存
            try {
                option.setLocationCacheEnable(true);
            } catch (NoSuchMethodError e) {
            }
        }
        try {
            // The timeout is raised to at least 10000, so the default 10 becomes 10000 while 15000
            // stays 15000. NoSuchMethodError is caught so that an AMap library without these
            // setters still works.
            option.setHttpTimeOut(timeout < 10000 ? 10000 : timeout);
        } catch (NoSuchMethodError e) {
        }
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setNeedAddress(true);
        option.setOnceLocation(true); // 单次定位
        // setLocationProtocol is static and so applies to every AMap client in the process.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        return option;
    }

    /**
     * 处理定位结果
     */
    private static void handleLocation(AMapLocation location, Context context, JSONObject params,
        BridgeCallback h5CallBack) {
        int requestType = 0;
        try {
            // A missing or unreadable requestType leaves 0, which returns only coordinates and
            // accuracy.
            requestType = params.getInteger("requestType");
        } catch (Exception e) {}

        final JSONObject jsonObject = new JSONObject();
        if (null != location && location.getErrorCode() == 0) {
            double lng = Double.valueOf(location.getLongitude());
            double lat = Double.valueOf(location.getLatitude());
            // A fix counts as failed only when both coordinates are within 1e-6 of zero; a fix
            // with just one axis near zero is accepted.
            if (lng > -1e-6 && lng < 1e-6 && lat > -1e-6 && lat < 1e-6) {
                // 坐标值是0时返回错误
                broadcastEnd(context);

                jsonObject.put("errorMessage", "getLocation: longitude and latitude is zero.");
                jsonObject.put("error", ERROR_LOCATION_FAILED);
                h5CallBack.sendJSONResponse(jsonObject);
            } else {
                broadcastEnd(context);

                jsonObject.put("longitude", location.getLongitude());
                jsonObject.put("latitude", location.getLatitude());
                // Accuracy is sent as a string; for example 30.0f becomes "30.0".
                jsonObject.put("accuracy", Float.toString(location.getAccuracy()));

                // The levels build on each other: 1 adds region names and codes, 2 also adds the
                // street, and 3 or more also adds nearby POIs.
                if (requestType > 0) {
                    if (requestType >= 1) {
                        jsonObject.put("country", location.getCountry());
                        jsonObject.put("province", location.getProvince());
                        jsonObject.put("city", location.getCity());
                        jsonObject.put("district", location.getDistrict());
                        jsonObject.put("districtAdcode", location.getAdCode());
                        jsonObject.put("countryCode", location.getCountry());

                        // A non-numeric adCode throws here; the error is logged and only
                        // cityAdcode is left out.
                        try {
                            // 将区县adcode的后两位抹零得到城市的adcode，如110203变为110200
                            String cityAdCode = String.valueOf(
                                Integer.valueOf(location.getAdCode()) - Integer.valueOf(location.getAdCode()) % 100);
                            jsonObject.put("cityAdcode", cityAdCode);
                        } catch (Exception e) {
                            RVLogger.e(TAG, "cityAdCode exception:", e);
                        }
                    }

                    if (requestType >= 2) {
                        // Street and number are joined into one string, for example {Main
                        // Road,12}.
                        jsonObject.put("streetNumber",
                            "{" + location.getStreet() + "," + location.getStreetNum() + "}");
                    }

                    if (requestType >= 3) {
                        // The POI query has an empty keyword and type and is scoped to the fix's
                        // city code, with 20 results per page.
                        String cityCode = location.getCityCode();
                        // POI检索
                        PoiSearch.Query query = new PoiSearch.Query("", "", cityCode);
                        query.setPageSize(20);

                        // 只查询10000m范围内的POI
                        PoiSearch poiSearch = new PoiSearch(context, query);
                        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 10000));
                        poiSearch.setQuery(query);
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult poiResult, int i) {
                                // Only with result code 1000 and a non-null result is a pois array
                                // added, empty when there are no items; in every case the response
                                // is sent from this callback.
                                if (i == 1000 && null != poiResult) {
                                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                                    //空数组而非null
                                    JSONArray jsonArray = new JSONArray();
                                    if (null != poiItems && poiItems.size() != 0) {

                                        for (PoiItem poiItem : poiItems) {
                                            // This loop-local object shadows the response. Each
                                            // POI becomes a one-entry object mapping its title to
                                            // its snippet, and the put after the loop writes to
                                            // the outer response again.
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(poiItem.getTitle(), poiItem.getSnippet());
                                            jsonArray.add(jsonObject);
                                        }
                                    }
                                    jsonObject.put("pois", jsonArray);
                                }
                                h5CallBack.sendJSONResponse(jsonObject);
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {}
                        });
                        // The search runs asynchronously, so at level 3 and above the response is
                        // sent from onPoiSearched and not below.
                        poiSearch.searchPOIAsyn();
                    }
                }

                // Levels below 3 reply here, once.
                if (requestType < 3) {
                    h5CallBack.sendJSONResponse(jsonObject);
                }
            }
        } else {
            broadcastEnd(context);
            // A null location and a non-zero AMap error code produce different messages but the
            // same error 13.
            if (location == null) {
                jsonObject.put("errorMessage", "location == null");
            } else {
                jsonObject.put("errorMessage", "fail to location, errCode=[" + location.getErrorCode() + "]");
            }
            jsonObject.put("error", ERROR_LOCATION_FAILED);
            h5CallBack.sendJSONResponse(jsonObject);
        }
    }

    private static void requestLocation(final Context context, final JSONObject params,
        final BridgeCallback h5CallBack) {
        broadcastStart(context);

        // One client is shared through LocationClientHolder, and its option and listener are
        // replaced on each call, so a newer request's listener takes over the client.
        final AMapLocationClient client = LocationClientHolder.getInstance().getClient(context);

        client.setLocationOption(buildLocationOption(params));

        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                try {
                    handleLocation(location, context, params, h5CallBack);
                } finally {
                    // stopLocation runs even if handleLocation throws, so the client does not keep
                    // locating after one fix.
                    client.stopLocation();
                }
            }
        });

        client.startLocation();
    }

    /**
     * 根据请求监听权限回调
     */
    private static class LocalPermissionReceiver extends BroadcastReceiver {

        private static final String TAG = "LocalPermissionReceiver";

        /**
         * Context given at registration, which requestLocation uses; onReceive unregisters through
         * the context the broadcast arrives with.
         */
        final Context appContext;
        final BridgeCallback callback;
        final JSONObject params;

        LocalPermissionReceiver(Context appContext, JSONObject params, BridgeCallback callback) {
            this.appContext = appContext;
            this.callback = callback;
            this.params = params;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int requestCode = intent.getIntExtra("requestCode", 0);
                int[] grantResults = intent.getIntArrayExtra("grantResults");
                // A result for another request code, or with an empty array, is ignored and the
                // receiver stays registered for the next broadcast; a missing array throws and is
                // caught below.
                if (requestCode != REQUEST_PERMISSION_CODE || grantResults.length <= 0) {
                    return;
                }
                for (int ret : grantResults) {
                    // A single denied permission fails the whole request with error 11 and
                    // unregisters the receiver.
                    if (PackageManager.PERMISSION_GRANTED != ret) {
                        sendNoPermission();
                        // unregister receiver
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        return;
                    }
                }
                // Every permission was granted, so the flag is set for later calls, the fix is
                // requested and the receiver is removed.
                permissionGranted = true;
                // request location
                requestLocation(appContext, params, callback);
                // unregister receiver
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }catch (Exception e){
                RVLogger.e(TAG, "onReceive e:", e);
            }
        }

        /**
         * Uses ERROR_SERVICE_DISABLED, the same code as a disabled location service, so the page
         * can tell the two apart only by errorMessage.
         */
        private void sendNoPermission() {
            RVLogger.d(TAG, "no permission");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", ERROR_SERVICE_DISABLED);
            jsonObject.put("errorMessage", "没有定位权限");
            callback.sendJSONResponse(jsonObject);
        }
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
        // The client that all requests share through LocationClientHolder is released here.
        LocationClientHolder.getInstance().release();
    }

    @Override
    public Permission permit() {
        return null;
    }
}
