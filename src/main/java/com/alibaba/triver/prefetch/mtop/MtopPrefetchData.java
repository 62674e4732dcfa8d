/*
 * Carries one mtop prefetch request as a PrefetchData: a RequestHolder pairs the client that will
 * send it with the params it will send. getPayload hands that holder back so MtopPrefetcher can
 * unwrap it. The holder's fields start null and are filled through its setters.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.prefetch.core.PrefetchData;

/**
 * mtop预加载的PrefetchData，持有该次请求的client和params。
 */
public class MtopPrefetchData implements PrefetchData {

    private RequestHolder holder;

    public MtopPrefetchData(RequestHolder holder){
        this.holder = holder;
    }

    public RequestHolder getData() {
        return holder;
    }

    public static class RequestHolder {
        private SyncRequestClient client;
        private RequestParams params;

        public SyncRequestClient getClient() {
            return client;
        }

        public void setClient(SyncRequestClient client) {
            this.client = client;
        }

        public RequestParams getParams(){
            return params;
        }

        public void setParams(RequestParams params){
            this.params = params;
        }
    }

    /**
     * Returns the holder itself; MtopPrefetcher fails any prefetch whose payload is not a
     * RequestHolder.
     */
    @Override
    public Object getPayload() {
        return getData();
    }
}
