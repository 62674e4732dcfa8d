/*
 * Starts an open-limit request on the urgent executor and lets a worker thread wait a bounded time
 * for its answer. fetchAppLimit must run first: it stores a fresh latch, and the background task
 * saves the response's successData in result before counting that latch down. awaitResult blocks
 * on the latch and returns result, or null when the check is switched off or no fetch has started.
 * The static helpers then turn that JSON into a limited flag or a PrepareException.
 */
package com.alibaba.triver.resource;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.request.limit.AppOpenLimitClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches an app's open-limit result on the urgent executor and lets a worker thread wait for it
 * with a bounded timeout.
 */
public class AppFlowLimiter {
    /**
     * Points at the latch of the latest fetch; being volatile, it is visible to the thread calling
     * awaitResult.
     */
    private volatile CountDownLatch latch = null;
    private volatile JSONObject result;

    public void fetchAppLimit(final String appId) {
        // The runnable captures this local latch, so each task releases its own latch even if a
        // later fetch replaces the field.
        final CountDownLatch taskLatch = new CountDownLatch(1);
        latch = taskLatch;
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                AppOpenLimitClient client = new AppOpenLimitClient();
                CommonResponse appOpenLimitResponse = client.execute(new AppOpenLimitClient.AppOpenLimitParam(appId, null));
                // The result is written before countDown, so a waiter released by the latch sees
                // the value.
                result = (JSONObject) appOpenLimitResponse.successData;
                taskLatch.countDown();
            }
        });
    }

    @WorkerThread
    public synchronized JSONObject awaitResult(){
        // When remote config closes the limit check, null comes back at once, which isAppLimited
        // reads as not limited.
        if (TROrangeController.closeAppLimit()) {
            return null;
        }
        
        // A null latch means fetchAppLimit was never called, so there is nothing to wait for.
        if(latch == null){
            return null;
        }

        try{
            // Waits at most the configured millis; on timeout or interrupt it returns whatever
            // result holds, possibly null.
            latch.await(TROrangeController.getAppLimitWaitMillis(), TimeUnit.MILLISECONDS);
        }catch(InterruptedException e){
            RVLogger.e("AppLimitChecker", "getResultSync await error", e);
        }
        return result;
    }

    public static boolean isAppLimited(JSONObject result){
        if(result == null){
            return false;
        }

        String errorCode = result.getString("errorCode");
        // Only errorCode "305" counts as limited; a null result means not limited.
        if(TextUtils.equals(errorCode, "305")){
            return true;
        }

        return false;
    }

    /**
     * A null result yields a null exception, so callers must check before throwing.
     */
    public static PrepareException toPrepareException(JSONObject result){
        if(result == null){
            return null;
        }

        String errorCode = result.getString("errorCode");
        String errorMsg = result.getString("errorMsg");
        String errorInfo = result.getString("errorInfo");
        String errorSubInfo = result.getString("errorSubInfo");

        Map<String, String> extras = new HashMap<>();
        extras.put("errorInfo", errorInfo);
        extras.put("errorSubInfo", errorSubInfo);

        // Code and message pass through UpdateAppException, and errorInfo and errorSubInfo travel
        // as its extras.
        UpdateAppException exception = new UpdateAppException(errorCode, errorMsg, extras);

        // The PrepareException reuses the wrapped exception's code and message and keeps it as the
        // cause.
        return new PrepareException(exception.getCode(), exception.getMessage(), exception);
    }

}
