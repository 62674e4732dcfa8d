/*
 * Hands out mPaaS RPC proxies and sends generic RPC calls for the kernel's RPC interface, each
 * through the shared service from RpcServiceHolder. Every path fetches a proxy, looks up its
 * RpcInvokeContext and passes it to applyConfig. applyConfig first points debuggable builds at a
 * gateway chosen by the envIndex environment value, then copies each non-null field of the
 * caller's RVRpcConfig onto the context. Failures are rethrown as RVRpcException, keeping the
 * RpcException code or using -1 for anything else.
 */
package com.alibaba.triver.inside.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcConfig;
import com.alibaba.ariver.kernel.common.rpc.RVRpcException;
import com.alibaba.ariver.kernel.common.rpc.RVRpcProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.rpc.RpcServiceHolder;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.util.HashMap;
import java.util.Map;

public class RpcProxyImpl implements RVRpcProxy {

    private static final String TAG = "NXRpcImpl";

    public RpcProxyImpl() {
    }

    @Override
    public <T> T getRpcProxy(Class<T> rpcProxyClazz) {
        // Delegates with a null config, so applyConfig can only apply the debug-environment
        // gateway, if any.
        return getRpcProxy(rpcProxyClazz, null);
    }

    @Override
    public <T> T getPBRpcProxy(Class<T> rpcProxyClazz) {
        // Same delegation for the protobuf variant: with no config, only the debug-environment
        // settings reach the context.
        return getPBRpcProxy(rpcProxyClazz, null);
    }

    @Override
    public <T> T getRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config) {
        // A null class is only logged, not rejected; the lookup below still runs with it.
        if (rpcProxyClazz == null) {
            RVLogger.e(TAG, "getRpcProxy rpcProxyClazz is null");
        }
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();

            T result = rpcService.getRpcProxy(rpcProxyClazz);
            // applyConfig returns early when the service gives no context for this proxy, and the
            // proxy is then returned without any settings applied.
            applyConfig(rpcService.getRpcInvokeContext(result), config);
            return result;
        } catch (RpcException e) {
            // RpcException keeps its numeric code; any other Throwable, including one raised
            // inside applyConfig, is mapped to code -1 in the next branch.
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            throw new RVRpcException(e.getCause(), -1);
        }
    }

    @Override
    public <T> T getPBRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config) {
        if (rpcProxyClazz == null) {
            RVLogger.e(TAG, "getPBRpcProxy rpcProxyClazz is null");
        }
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();
            // Uses the same getRpcProxy lookup as the non-protobuf method; the two differ only in
            // their log text.
            T result = rpcService.getRpcProxy(rpcProxyClazz);
            applyConfig(rpcService.getRpcInvokeContext(result), config);
            return result;
        } catch (RpcException e) {
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            throw new RVRpcException(e.getCause(), -1);
        }
    }

    @Override
    public RVRpcResponse sendSimpleRpc(@Nullable Node node, boolean isBase64,
                                   String operationType, RVRpcConfig config, Object requestData, Map<String, String> attachments) {
        if (TextUtils.isEmpty(operationType)) {
            // An empty operation type is only logged; the call is still attempted.
            RVLogger.e(TAG, "sendSimpleRpc operationType is empty");
        }
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();
            // The generic SimpleRpcService proxy takes the operation type as an argument to
            // executeRPC, so this one proxy serves every operationType.
            SimpleRpcService simpleRpcService = rpcService.getRpcProxy(SimpleRpcService.class);
            RpcInvokeContext context = rpcService.getRpcInvokeContext(simpleRpcService);
            Map<String, String> extParams = new HashMap<>();
            // applyConfig sets no ext params, so these two entries reach every call made through
            // this method.
            extParams.put("OpenAuthLogin", "YES");
            extParams.put("bizSource", "tinyapp");
            context.setExtParams(extParams);
            applyConfig(context, config);
            String result = null;
            // In Base64 mode, requestData must be a Base64 String: it is decoded to bytes and
            // sent, and the byte reply is Base64-encoded back. An IllegalArgumentException from
            // this block is only logged, leaving result null while the response is still built.
            if (isBase64) {
                try {
                    byte[] retBytes = simpleRpcService.executeRPC(operationType, Base64.decode((String) requestData, Base64.DEFAULT), null);
                    result = Base64.encodeToString(retBytes, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    RVLogger.e(TAG, e);
                }
            } else {
                // an empty request body is sent as an empty parameter list
                if (TextUtils.isEmpty((String)requestData)) {
                    requestData = "[{}]";
                }
                // Both branches cast requestData to String, so any other type ends as an
                // RVRpcException with code -1.
                result = simpleRpcService.executeRPC(operationType, (String) requestData, null);
            }
            // Headers are read from the context after executeRPC returns; result may be null here
            // when the Base64 branch failed.
            Map<String, String> responseHeaders = context.getResponseHeaders();
            RVRpcResponse response = new RVRpcResponse(responseHeaders, result, "");
            return response;
        } catch (RpcException e) {
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            throw new RVRpcException(e.getCause(), -1);
        }
    }

    @Override
    public RVRpcResponse sendSimpleRpcJsapi(@Nullable Node node, boolean isBase64,
                                   String operationType, RVRpcConfig config, Object requestData, Map<String, String> attachments) {
        return null;
    }

    /**
     * Merges onto the context in two stages: a debug-only environment override, then the caller's
     * config. A null context makes the method a no-op.
     */
    private void applyConfig(RpcInvokeContext context, RVRpcConfig config) {
        if(context == null) {
            return;
        }
        // Runs only when the app is debuggable. envIndex "1" selects a multiplexed link and a
        // gateway that depends on appName ("QN" picks the other URL). "2" selects a third gateway.
        // Any other value leaves the context as it is.
        if (MiscUtils.isDebugger(TransportEnvUtil.getContext())) {
            String  envIndex = RVProxy.get(IEnvProxy.class).getEnvValue("envIndex");
            LogCatUtil.debug(TAG, "envIndex:"+envIndex+",configGw:"+(config != null ? config.getGwUrl() : null));
            if(TextUtils.equals(envIndex,"1")){
                context.setUseMultiplexLink(true);
                String gwUrlStr = "https://gateway-staging-b.example/mgw.htm";
                String appName =   RVProxy.get(IEnvProxy.class).getEnvValue("appName");
                if("QN".equals(appName)){
                    gwUrlStr = "https://gateway-staging-a.example/mgw.htm";
                }
                context.setGwUrl(gwUrlStr);
                LogCatUtil.debug(TAG, "taobao pre env,use pre gw");
            }else if(TextUtils.equals(envIndex,"2")){
                context.setUseMultiplexLink(true);
                context.setGwUrl("http://gateway-dev.example/mgw.htm");
            }
        }

        // This step runs after the debug override, so a gwUrl in config replaces the environment
        // gateway set above.
        if (config == null) {
            return;
        }
        // Zero or negative timeouts are skipped, which keeps the context's existing timeout.
        if (config.getTimeout() != null && config.getTimeout() > 0) {
            context.setTimeout(config.getTimeout());
        }
        // Each field below is copied only when set, so null means keep the context's current
        // value.
        if (config.getAppId() != null) {
            context.setAppId(config.getAppId());
        }
        if (config.getGwUrl() != null) {
            context.setGwUrl(config.getGwUrl());
        }
        if (config.getRequestHeader() != null) {
            context.setRequestHeaders(config.getRequestHeader());
        }
        if (config.isCompress() != null) {
            context.setCompress(config.isCompress());
        }
        if (config.getAppKey() != null) {
            context.setAppKey(config.getAppKey());
        }
        if (config.isResetCookie() != null) {
            context.setResetCookie(config.isResetCookie());
        }
        if (config.isBgRpc() != null) {
            context.setBgRpc(config.isBgRpc());
        }
        if (config.isAllowRetry() != null) {
            context.setAllowRetry(config.isAllowRetry());
        }
        if (config.isUrgent() != null) {
            context.setUrgent(config.isUrgent());
        }
        if (config.isRpcV2() != null) {
            context.setRpcV2(config.isRpcV2());
        }
        if (config.isAllowBgLogin() != null) {
            context.setAllowBgLogin(config.isAllowBgLogin());
        }
        if (config.isAllowNonNet() != null) {
            context.setAllowNonNet(config.isAllowNonNet());
        }
        if (config.isSwitchUserLoginRpc() != null) {
            context.setSwitchUserLoginRpc(config.isSwitchUserLoginRpc());
        }
        if (config.isGetMethod() != null) {
            context.setGetMethod(config.isGetMethod());
        }
        // Both encryption flags write the same disable setting, and the disableEncrypt check runs
        // second, so it wins. For example, enableEncrypt=true with disableEncrypt=true sets false,
        // then true, and ends as disabled.
        if (config.isEnableEncrypt() != null) {
            context.setDisableEncrypt(!config.isEnableEncrypt());
        }
        if (config.isDisableEncrypt() != null) {
            context.setDisableEncrypt(config.isDisableEncrypt());
        }
    }

}
