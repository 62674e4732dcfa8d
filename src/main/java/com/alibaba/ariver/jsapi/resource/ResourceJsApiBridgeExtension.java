/*
 * Exposes JavaScript bridge actions that manage another app's resource package on behalf of the
 * calling app. addPkgRes makes sure a package is fresh enough, attaches it to the caller's
 * ResourceContext, and returns its resource keys as urls. checkApp reports the package's version,
 * developer nick and install status, and installApp downloads the package if needed and installs
 * it, answering through a callback. Concurrent addPkgRes calls for the same package share one
 * FutureTask kept in a map that is locked during lookup and insertion; a task whose result is
 * unusable drops its own entry so a later call starts over.
 */
package com.alibaba.ariver.jsapi.resource;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.jsapi.R;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.LangResourceUtil;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.RVTraceUtils;
import com.alibaba.ariver.resource.api.DownloadInstallCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.RVResourceUtils;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ResourceJsApiBridgeExtension implements BridgeExtension {

    private static final String LOG_TAG = "AriverRes:ResourceJsApi";

    /**
     * Codes handed to BridgeResponse error builders; checkApp also writes ERROR_UNKNOWN straight
     * into its own error field.
     */
    private static final int ERROR_UPDATE_FAILED = 5;
    private static final int ERROR_INSTALL_FAILED = 6;
    private static final int ERROR_UNKNOWN = 10;
    private static final int ERROR_URLS_EMPTY = 11;
    private static final int ERROR_RESOURCE_UNAVAILABLE = 12;

    private static final String URLS_KEY = "urls";

    /**
     * Keyed by the resAppId being added, not by the calling app. An entry holds the in-flight or
     * finished task, so a successful update is reused by later callers rather than repeated.
     */
    private final Map<String, FutureTask<JSONObject>> futureTasks	= new HashMap<String, FutureTask<JSONObject>>();

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IO)
    public BridgeResponse addPkgRes(@BindingNode(App.class) App app,
                                                                                   @BindingParam(value = "resAppId", required = true) final String appId) {
        // The context belongs to the calling app, while appId names the package to add to it; a
        // package the context already holds returns success at once, before any task is looked up.
        final ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        if (resourceContext.containsPackage(appId)) {
            RVLogger.d(LOG_TAG, "addPkgRes but already contains package!");
            return BridgeResponse.SUCCESS;
        }
        
        FutureTask<JSONObject> futureTask = null;
        // Lookup and creation happen under one lock, so only the first caller for an appId builds
        // and schedules a task and every concurrent caller waits on that same future.
        synchronized (futureTasks) {
        	futureTask = futureTasks.get(appId);
        	if (futureTask == null) {
            	futureTask = new FutureTask<JSONObject>(new Callable<JSONObject>() {
					@Override
					public JSONObject call() throws Exception {
						// The cached task is dropped when the result is null, carries an error or
						// carries no urls, so the next call for this appId retries.
						JSONObject result = updateAndAddPkgRes(appId, resourceContext);
			            if (result == null) {
			            	RVLogger.d(LOG_TAG, "updateAndAddPkgRes return null, invalidate futureMap!");
			            	futureTasks.remove(appId);
					        return BridgeResponse.newError(ERROR_UNKNOWN, "unknown error!").get();
			            }
			            else if (result.get("error") != null) {
				            //把error设置到BridgeResponse里
			            	synchronized (futureTasks) { futureTasks.remove(appId); }
			            	return result;
			            }
			            else {
			            	// A usable result needs a non-empty urls array; for example, a package
			            	// with zero keys yields urls [] and is turned into error 11 instead of
			            	// staying cached as a success.
			            	JSONArray urlsArray = result.getJSONArray(URLS_KEY);
			            	if (urlsArray == null || urlsArray.size() == 0) {
			            		RVLogger.d(LOG_TAG, "updateAndAddPkgRes return urls empty, invalidate futureMap!");
			            		futureTasks.remove(appId);
			            		return BridgeResponse.newError(ERROR_URLS_EMPTY, "urls empty!").get();
			            	}
			            	return result;
			            }
					}
            	});
            	// The task runs on the URGENT executor, and the put happens while the lock is
            	// still held, so a caller arriving afterwards always finds it.
            	ExecutorUtils.execute(ExecutorType.URGENT, futureTask);
            	futureTasks.put(appId, futureTask);
        	}
        }
        try {
        	// Blocks this IO thread until the shared task completes, and every waiter for the same
        	// appId receives the same JSONObject.
        	JSONObject r = futureTask.get();
        	RVLogger.d(LOG_TAG, "addPkgRes result: " + r);
        	// Refreshing the package brief goes to the IDLE executor so that it does not delay the
        	// response.
        	ExecutorUtils.execute(ExecutorType.IDLE, new Runnable() {
				@Override
				public void run() {
					resourceContext.updatePackageBrief();
				}
        	});
            return new BridgeResponse(r);
        } catch (Throwable t) {
        	// A failure inside the task or an interrupted wait ends here as a generic error, with
        	// the exception message appended.
        	return BridgeResponse.newError(ERROR_UNKNOWN, "future get exception!" + t.getMessage());
        }
    }

	/**
	 * Forces a synchronous update when no AppModel is known locally, or when the config object
	 * maps this appId to a minimum version that the local version compares below. For example,
	 * local 1.0.0 against a configured 1.2.0 compares negative, so the mode is SYNC_FORCE. With no
	 * entry, or an empty one, an existing model is updated ASYNC and the old package can be used.
	 */
	private JSONObject updateAndAddPkgRes(final String appId, final ResourceContext resourceContext) throws InterruptedException {
		final AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(AppInfoQuery.make(appId));
		String minVersion		= null;
		boolean needForceUpdate	= (appModel == null);
		if (appModel != null) {
			JSONObject cfgObj = RVProxy.get(RVConfigService.class).getConfigJSONObject("ta_addPkgResStricklyMatch");
			if (cfgObj != null) {
				minVersion = JSONUtils.getString(cfgObj, appId);
				if (!TextUtils.isEmpty(minVersion)) {
					needForceUpdate = RVResourceUtils.compareVersion(appModel.getAppVersion(), minVersion) < 0;
					RVLogger.d(LOG_TAG, "updateAndAddPkgRes got minVersion from cfg: " + minVersion + ", current: " + appModel.getAppVersion());
				}
			}
		}
		
		RVLogger.d(LOG_TAG, "updateAndAddPkgRes needForceUpdate: " + needForceUpdate);

		final String FminVersion	= minVersion;
		final boolean FneedForceUpdate	= needForceUpdate;
		//包不存在或版本低于配置的最低版本时，同步强制拉取
        UpdateAppParam param = new UpdateAppParam(appId, null);
        param.setForce(needForceUpdate);
        param.setUpdateMode(needForceUpdate ? UpdateMode.SYNC_FORCE : UpdateMode.ASYNC);
        Map<String, String> requestApps = new HashMap<String, String>();
        requestApps.put(appId, "*");
        param.setRequestApps(requestApps);

		IAppUpdater appUpdater = AppUpdaterFactory.createUpdater(appId, null);

		// The updater callback may run on another thread, so it writes into this final object and
		// releases the latch; the caller reads result only after the wait.
		final JSONObject result = new JSONObject();
		final CountDownLatch latch = new CountDownLatch(1);
		if (appUpdater != null) {
			appUpdater.updateApp(param, new UpdateAppCallback() {
				@Override
				public void onSuccess(List<AppModel> appModels) {
					RVLogger.d(LOG_TAG, "updateAndAddPkgRes onSuccess");
					boolean success = false;
					if (appModels != null) {
						for (AppModel model : appModels) {
							if (TextUtils.equals(model.getAppId(), appId)) {
								success = true;
								break;
							}
						}
					}
					// The update counts as a success only if the returned list holds a model with
					// this appId. Otherwise it falls through to onError with a synthetic
					// exception, which still attaches the old package when a local model existed.
					if (success) {
						result.putAll(attachPackage(appId, resourceContext));
						latch.countDown();
					}
					else {
						onError(new UpdateAppException("1", ""));
					}
				}

				@Override
				public void onError(UpdateAppException error) {
					RVLogger.d(LOG_TAG, "updateAndAddPkgRes onError: " + error);
					//如果有旧包，直接返回。
					if (appModel != null) {
						result.putAll(attachPackage(appId, resourceContext));
					}
					else {
						result.putAll(BridgeResponse.newError(ERROR_UPDATE_FAILED, "update exception").get());
					}
					// onError releases the latch on both branches, so a failed update never leaves
					// the caller waiting for the full timeout.
					latch.countDown();
				}
			});
			// Waits at most three seconds, and the method ignores whether the wait timed out. On a
			// timeout, result holds whatever the callback has written so far, possibly nothing; an
			// empty object has neither error nor urls, so addPkgRes reports error 11 and drops the
			// cached task.
			latch.await(3L, TimeUnit.SECONDS);
		}
		else {
			// With no updater, the locally known package is attached directly, without checking
			// the version.
			result.putAll(attachPackage(appId, resourceContext));
		}
		return result;
	}

	/**
	 * Takes the package from the shared pool, binds it to the context, and blocks until its setup
	 * finishes so that the key list is complete. A missing package, or one with an empty version,
	 * becomes an error object; otherwise the result has the shape {urls: [keys...]}.
	 */
	private JSONObject attachPackage(String appId, ResourceContext resourceContext) {
		ResourcePackage resourcePackage = ResourcePackagePool.getInstance().attach(appId, resourceContext);
		if (resourcePackage != null) {
			resourcePackage.waitForSetup();
		}
		if (resourcePackage == null || TextUtils.isEmpty(resourcePackage.version())) {
			return BridgeResponse.newError(ERROR_UNKNOWN, "resourcePackage == null").get();
		}
		final JSONObject result = new JSONObject();
		final JSONArray urlsJSONArray = new JSONArray();
        urlsJSONArray.addAll(resourcePackage.keySet());
		result.put(URLS_KEY, urlsJSONArray);
		return result;
	}

    /**
     * checkApp JSAPI：查询包信息
     *
     * @param appId
     * @param stageCode
     */
    @ThreadType(ExecutorType.IO)
    @ActionFilter
    @AutoCallback
    public JSONObject checkApp(@BindingParam("appId") String appId,
                                               @BindingParam("stageCode") String stageCode) {
        // Errors are written to the result's error field with mixed types: the number 2 for an
        // empty appId, ERROR_UNKNOWN when the manager proxy is absent, and a message string when
        // no AppModel is found.
        final JSONObject result = new JSONObject();
        // 1. 校验appId
        if(TextUtils.isEmpty(appId)) {
            result.put("error", 2);
            return result;
        }
        // 2. 查询包信息
        RVAppInfoManager appInfoManager	= RVProxy.get(RVAppInfoManager.class);
        if (appInfoManager == null) {
            result.put("error", ERROR_UNKNOWN);
            return result;
        }
        AppModel appModel				= appInfoManager.getAppModel(AppInfoQuery.make(appId));
        if(appModel == null) {
            result.put("error", "could not find appModel!");
            return result;
        }
        // 3. 拼包信息
        String version			= appModel.getAppVersion();
        
        String nick = appModel.getAppInfoModel().getDeveloperVersion();
        if(!TextUtils.isEmpty(nick)){
            result.put("package_nick", nick);
        }

        result.put("version", version);
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        // The status is installed only when the resource manager reports this model as available;
        // a package that is downloaded but not installed still reads uninstall.
        String pkgStatus = resourceManager.isAvailable(appModel) ? "installed" : "uninstall";
        result.put("pkgstatus", pkgStatus);
        return result;
    }

    /**
     * installApp JSAPI：安装包
     * @param appId
     * @param bridgeCallback
     */
    @ThreadType(ExecutorType.IO)
    @ActionFilter
    public void installApp(@BindingParam("appId") String appId,
                                                      @BindingCallback BridgeCallback bridgeCallback) {

        try {
            // The section is closed in finally, so both the early return and any exception still
            // end the trace.
            RVTraceUtils.traceBeginSection("RV_BridgeExtension_installApp_" + appId);
            // 1. 获取资源管理器
            RVResourceManager nXResourceAppManager
                    = RVProxy.get(RVResourceManager.class);
            if(nXResourceAppManager == null) {
            	bridgeCallback.sendBridgeResponse(new BridgeResponse.Error(ERROR_INSTALL_FAILED, "NXResourceAppManager == null"));
                return;
            }
            // 2. 实际安装包
            installPackage(appId, bridgeCallback);
        } finally {
            RVTraceUtils.traceEndSection("RV_BridgeExtension_installApp_" + appId);
        }
    }

    /**
     * Checks in order: an unknown AppModel fails with ERROR_UPDATE_FAILED, and an already
     * available package succeeds at once without touching download or install. Otherwise the
     * result comes later from installCallback.
     */
    private void installPackage(String appId, final BridgeCallback bridgeCallback) {

        final RVResourceManager resourceManager
                = RVProxy.get(RVResourceManager.class);
        RVAppInfoManager appInfoManager			= RVProxy.get(RVAppInfoManager.class);
        AppModel appModel						= appInfoManager.getAppModel(AppInfoQuery.make(appId));
        if (appModel == null) {
            bridgeCallback.sendBridgeResponse(new BridgeResponse.Error(ERROR_UPDATE_FAILED, "NXResourceAppManager == null"));
            return;
        }
        if (resourceManager.isAvailable(appModel)) {
            bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
            return;
        }
        // Maps the install outcome to the bridge: success, or ERROR_INSTALL_FAILED with a
        // localized message; the errorMessage from the installer is not forwarded.
        PackageInstallCallback installCallback = new PackageInstallCallback() {
			@Override
			public void onResult(boolean success, String errorMessage) {
                if(success) {
                    bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
                } else {
                    bridgeCallback.sendBridgeResponse(new BridgeResponse.Error(ERROR_INSTALL_FAILED,
                            LangResourceUtil.getString(R.string.ariver_jsapi_install_fail)));
                }
			}
        };
        //已下载则直接安装，否则先下载再安装
        if(resourceManager.isDownloaded(appModel)) {
            resourceManager.installApp(appModel, installCallback);
        } else {
            // The AppModel and installCallback are passed to DownloadInstallCallback. The onFailed
            // override runs the parent handling first and then sends ERROR_INSTALL_FAILED with the
            // localized download-failure text followed by the downloader's message.
            resourceManager.downloadApp(appModel, true, new DownloadInstallCallback(appModel, true, true, installCallback) {
                @Override
                public void onFailed(String packageName, int errorCode, String errorMessage) {
                    super.onFailed(packageName, errorCode, errorMessage);
                    bridgeCallback.sendBridgeResponse(new BridgeResponse.Error(ERROR_INSTALL_FAILED,
                            LangResourceUtil.getString(R.string.ariver_jsapi_download_fail) + errorMessage));
                }
            });
        }
    }

    /**
     * The lifecycle hooks do no work, so futureTasks, and every cached success in it, lasts as
     * long as this instance.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}
