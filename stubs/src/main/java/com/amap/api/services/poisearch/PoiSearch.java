package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

// Stand-in for the AMap POI search. The map server can't be had: a search is sent through the gateway stand-in
// (MtopBusiness, POST <mtop.baseUrl>/gw/amap.poi.search/1.0/) with the query as JSON (the local server answers it
// from api/amap.poi.search.json). An answer {"ret":["SUCCESS::..."],"data":{"pois":[{"title":..,"snippet":..}]}}
// comes back as AMap's success code (1000) with those POIs; any other answer, or none, as 1900 with no result.
public class PoiSearch {
    public static final String API = "amap.poi.search";
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_UNKNOWN_ERROR = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        /**
         * This stub never calls onPoiItemSearched; only onPoiSearched fires, once per search.
         */
        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setQuery(Query query) { this.query = query; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        final JSONObject request = new JSONObject();
        if (query != null) {
            request.put("keywords", query.keyword);
            request.put("types", query.type);
            request.put("city", query.city);
            request.put("pageSize", query.pageSize);
        }
        if (bound != null && bound.center != null) {
            request.put("location", bound.center.getLongitude() + "," + bound.center.getLatitude());
            request.put("radius", bound.radius);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = search(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, result != null ? CODE_SUCCESS : CODE_UNKNOWN_ERROR);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    private static PoiResult search(JSONObject request) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(API);
        mtopRequest.setVersion("1.0");
        mtopRequest.setData(request.toJSONString());
        MtopResponse answer = MtopBusiness.build(Mtop.instance("OPEN", null), mtopRequest).syncRequest();
        JSONObject data = answer.isApiSuccess()
                ? JSON.parseObject(new String(answer.getBytedata(), StandardCharsets.UTF_8)).getJSONObject("data") : null;
        if (data == null) {
            return null;
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        JSONArray items = data.getJSONArray("pois");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            pois.add(new PoiItem(item.getString("title"), item.getString("snippet")));
        }
        // The result holds only the list, while AMap's PoiResult also gives the page count, query
        // and search suggestions.
        return new PoiResult(pois);
    }
}
