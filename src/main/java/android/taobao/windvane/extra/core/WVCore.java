/*
 * Starts the UC WebView core at most once per process through a lazily created singleton.
 * initUCCore checks its preconditions, picks a core URL from the CPU ABI and build type, and calls
 * initApi. initApi then either extracts the bundled 7z core (thick or thin) or downloads one,
 * depending on the service's core policy and whether the 7z file exists. Each path configures a
 * SetupTask with the same option set and registers exception, success and switch callbacks, which
 * set ucSdkSupported once the reported core type is 3 and notify the listener. The static flags
 * initStarted and apiInitialized gate re-entry, and DownloadCallable clears both when the network
 * rules out downloading so a later call can start over.
 */
package android.taobao.windvane.extra.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.taobao.windvane.base.ConfigProvider;
import android.taobao.windvane.base.IUCService;
import android.taobao.windvane.base.MonitorService;
import android.taobao.windvane.base.ServiceManager;
import android.taobao.windvane.base.ServiceWorkerHandler;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.event.EventManager;
import android.taobao.windvane.extra.util.CoreEnvUtils;
import android.taobao.windvane.extra.util.ProcessFileLock;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.EnvUtil;
import android.taobao.windvane.util.TaoLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.taobao.uc.UCSoSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.business.BusinessWrapper;
import com.uc.webview.export.cyclone.UCKnownException;
import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.internal.setup.UCMRunningInfo;
import com.uc.webview.export.utility.SetupTask;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class WVCore
{
	private static final String TAG = WVCore.class.getSimpleName();
	
	// Cap on counted early-exit calls; once initRetryCount reaches it, the init branch of
	// initUCCore is never taken again.
	private static int MAX_INIT_RETRY = 3;
	
	// Incremented only by calls that fail the context or key check, and never beyond
	// MAX_INIT_RETRY. For example, three calls made before GlobalConfig.context is set push it to
	// 3, so a fourth call with everything ready still does nothing.
	private int initRetryCount = 0;
	
	private static WVCore instance = null;
	
	// Set by the first initUCCore call that passes the checks, so only that caller runs the init
	// body. It is cleared again when initApi finds no IUCService and when DownloadCallable refuses
	// a download.
	private static AtomicBoolean initStarted = new AtomicBoolean(false);
	
	// Set just before initApi runs from initUCCore. initApiOuter refuses to run until it is true,
	// and DownloadCallable clears it together with initStarted.
	private static AtomicBoolean apiInitialized = new AtomicBoolean(false);
	
	private IUCService<UCParamData> ucService;
	
	private ConfigProvider config;
	
	// Becomes true when the success or switch callback sees core type 3, and while it is true
	// initApi returns immediately. The switch callback sets it back to false on core type 2.
	private boolean ucSdkSupported = false;
	
	// Read from the UC callbacks, so it must be set before initialization starts to receive
	// onCoreReady.
	private CoreEventListener coreListener = null;
	
	// Keeps setServiceWorkerClient from calling the handler again after a run that did not throw.
	private boolean serviceWorkerSet = false;
	
	// When true, initApi always takes the download path even if the bundled 7z file exists.
	private boolean skipLocalCore = false;
	
	// Holds the debug 32-bit URL until initUCCore resolves the real one. Both the download path
	// and getV8Path read it.
	private String coreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_32;
	
	private boolean appForeground = false;
	
	public int getErrCode()
	{
		return errCode;
	}
	
	// Stays -1 until a callback reports something. The log callback stores UCKnownException codes
	// here, and onCorePrepared sets it to 0 once the core is ready.
	private int errCode = -1;
	
	public String getCoreUrl()
	{
		return coreUrl;
	}
	
	public void setCoreListener(CoreEventListener callback)
	{
		coreListener = callback;
	}
	
	// The instance is created once under the class lock. The constructor looks up services, so
	// they must be registered in ServiceManager before the first call.
	public static WVCore getInstance()
	{
		if (instance == null)
		{
			synchronized (WVCore.class)
			{
				if (instance == null)
				{
					instance = new WVCore();
				}
			}
		}
		return instance;
	}
	
	private WVCore()
	{
		// Services are resolved only here. If IUCService is not registered yet, ucService stays
		// null and every initApi call fails.
		this.ucService = ServiceManager.getInstance().getService(IUCService.class);
		config = ServiceManager.getInstance().getService(ConfigProvider.class);
	}
	
	@Keep
	public void initUCCore()
	{
		
		// All three preconditions must hold to attempt init; otherwise control falls through to
		// the counting and logging below.
		if (initRetryCount < MAX_INIT_RETRY && GlobalConfig.context != null && GlobalConfig.getInstance().getUcsdkappkeySec() != null)
		{
			if (config != null)
			{
				// Config is loaded before initApi reads the multi-process, version and policy
				// values from it.
				config.loadConfig();
			}
			
			// Only the first caller proceeds. Later calls just log, even if the earlier attempt
			// failed, unless something has reset initStarted.
			if (initStarted.compareAndSet(false, true))
			{
				// The inject code is replaced with 2 only while it still holds its -1 default.
				if (GlobalConfig.getInstance().getInjectCode() == -1)
				{
					GlobalConfig.getInstance().setInjectCode(2);
				}
				
				try
				{
					// A 32-bit x86 device records ISX86=1 and uses the x86 URL. Any other device
					// uses the debug or release URL for 64 or 32 bits; for example, a 64-bit
					// release build gets UC_CORE_URL_64. If this block throws, coreUrl keeps its
					// debug 32-bit default.
					boolean is64BitAbi = CoreEnvUtils.is64Bit();
					if (!is64BitAbi && CoreEnvUtils.isCpuAbi("x86"))
					{
						ConfigStorage.putLongVal("WVCoreUtils", "ISX86", 1);
						coreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_X86;
						TaoLog.i(TAG, "UCCore use x86 core");
					}
					else
					{
						if (EnvUtil.isAppDebug())
						{
							coreUrl = (is64BitAbi) ? UCSoSettings.getInstance().UC_CORE_URL_DEBUG_64 : UCSoSettings.getInstance().UC_CORE_URL_DEBUG_32;
							TaoLog.i(TAG, "use 3.0 debug core, use 64bit = [" + is64BitAbi + "]");
						}
						else
						{
							coreUrl = (is64BitAbi) ? UCSoSettings.getInstance().UC_CORE_URL_64 : UCSoSettings.getInstance().UC_CORE_URL_32;
							TaoLog.i(TAG, "use 3.0 release core, use 64bit = [" + is64BitAbi + "]");
						}
					}
				}
				catch (Exception e)
				{
				
				}
				
				try
				{
					// Set before initApi so that the initApiOuter fallback in the catch block
					// passes its gate.
					apiInitialized.set(true);
					TaoLog.i(TAG, "initApi uclib inner");
					
					GlobalConfig setting = GlobalConfig.getInstance();
					if (setting != null)
						initApi(setting.getUcsdkappkeySec(), GlobalConfig.context);
					else
						initApi(null, GlobalConfig.context);
				}
				catch (Throwable e)
				{
					// If initApi throws, the call is retried through initApiOuter with the
					// application context and no keys.
					initApiOuter(GlobalConfig.context);
				}
				
				TaoLog.i(TAG, "static UCCore:" + coreUrl);
			}
			else
			{
				TaoLog.i(TAG, "uc core has been initialized");
			}
			
			// Returns whether or not this call started init; callers should check isUcSdkSupported
			// or the listener for readiness.
			return;
		}
		
		// 记录init次数，如果超限返回
		if (initRetryCount < MAX_INIT_RETRY)
		{
			// Counting happens before the null checks, so each failed call uses up one attempt.
			initRetryCount++;
		}
		
		if (GlobalConfig.context == null)
		{
			TaoLog.e(TAG, "error contex = null");
			return;
		}
		
		if (GlobalConfig.getInstance().getUcsdkappkeySec() == null)
		{
			TaoLog.e(TAG, "error uc key = null");
			return;
		}
	}
	
	private boolean systemWebView = false;
	
	public boolean isSystemWebView(Context context)
	{
		return systemWebView;
	}
	
	public boolean initApiOuter(Context context)
	{
		// Logs the top three stack frames of the call and returns false when called before
		// initUCCore has set apiInitialized.
		if (!apiInitialized.get())
		{
			RuntimeException e = new RuntimeException("initApi uclib outer");
			e.fillInStackTrace();
			
			String traceStr = e.getStackTrace()[0].toString() + "\n" + e.getStackTrace()[1].toString() + "\n" + e.getStackTrace()[2].toString();
			
			TaoLog.e(TAG, traceStr);
			return false;
		}
		
		if (context == null)
		{
			TaoLog.e(TAG, "context must be inited before init UC");
			return false;
		}
		else
			return initApi(null, context.getApplicationContext());
	}
	
	// 初始化uclib
	public boolean initApi(String[] keys, Context context)
	{
		// Returns true at once if the core is already known to be ready. Otherwise it builds the
		// log configuration, checks the service and process, refreshes the multi-process policy,
		// and hands off to one of the three setup paths, whose result it returns.
		UCCore.setPrintLog(false);
		
		// initUCCore 已经成功 则直接返回
		if (ucSdkSupported)
			return true;
		
		try
		{
			// Passed as log_conf on every setup path: two flags, the log callback, and two "[all]"
			// tag filters.
			Object[] logConf = new Object[] {
					   true,
					   false,
					   new ValueCallback<Object[]>()
					   {
						   // Builds the message ":p1:p2:p5" from the params, uses param[3] as the
						   // level letter and param[4] as the tag, and attaches param[6] as a
						   // Throwable when present. A level letter other than v, d, i, w or e is
						   // not logged.
						   public void log(Object[] param)
						   {
							   StringBuffer sb = new StringBuffer();
							   sb.append(":");
							   sb.append(param[1]);
							   sb.append(":");
							   sb.append(param[2]);
							   sb.append(":");
							   sb.append(param[5]);
							   String msg = sb.toString();
							   
							   if (param[6] != null)
							   {
								   // 保存UC内核的特定错误码
								   if (param[6] instanceof UCKnownException)
								   {
									   // Keeps the core's error code for getErrCode. For 3007 it
									   // tries loading webviewuc directly, and if that throws the
									   // code becomes 307.
									   UCKnownException exp = (UCKnownException) param[6];
									   errCode = exp.errCode();
									   if (errCode == 3007)
									   {
										   try
										   {
											   System.loadLibrary("webviewuc");
										   }
										   catch (Throwable e)
										   {
											   errCode = 307;
										   }
									   }
								   }
								   if ("v".equals(param[3]))
								   {
									   TaoLog.v((String) param[4], msg, (Throwable) param[6]);
								   }
								   else if ("d".equals(param[3]))
								   {
									   TaoLog.d((String) param[4], msg, (Throwable) param[6]);
								   }
								   else if ("i".equals(param[3]))
								   {
									   TaoLog.i((String) param[4], msg, (Throwable) param[6]);
								   }
								   else if ("w".equals(param[3]))
								   {
									   TaoLog.w((String) param[4], msg, (Throwable) param[6]);
								   }
								   else if ("e".equals(param[3]))
								   {
									   TaoLog.e((String) param[4], msg, (Throwable) param[6]);
								   }
							   }
							   else
							   {
								   if ("v".equals(param[3]))
								   {
									   TaoLog.v((String) param[4], msg);
								   }
								   else if ("d".equals(param[3]))
								   {
									   TaoLog.d((String) param[4], msg);
								   }
								   else if ("i".equals(param[3]))
								   {
									   TaoLog.i((String) param[4], msg);
								   }
								   else if ("w".equals(param[3]))
								   {
									   TaoLog.w((String) param[4], msg);
								   }
								   else if ("e".equals(param[3]))
								   {
									   TaoLog.e((String) param[4], msg);
								   }
							   }
						   }
						   
						   @Override
						   public void onReceiveValue(Object[] value)
						   {
							   log(value);
						   }
					   },
					   "[all]",
					   "[all]"	// traced tags
			};
			// Computed before the service check; whether this file exists later decides between
			// the local and download paths.
			File coreFile = new File(CoreEnvUtils.getCore7zPath(context));
			if (ucService == null)
			{
				// Clearing initStarted lets a later initUCCore call retry once the service has
				// been registered.
				initStarted.set(false);
				TaoLog.e(TAG, "no uc service found, please register first");
				return false;
			}
			
			// In the sandboxed privilege process it returns false without touching the core and
			// leaves both flags set.
			if (CommonUtils.getProcessName().equalsIgnoreCase(context.getPackageName() + ":sandboxed_privilege_process0"))
			{
				// 沙盒进程
				return false;
			}
			// The service receives the current UCParamData before it is asked for the core policy.
			ucService.updateConfig(UCParamData.getInstance());
			
			TaoLog.i(TAG, UCParamData.getInstance().toString());
			
			// 内核策略，0 表示使用内置内核
			int policy = ucService.getCorePolicy();
			
			// Must run before any setup path, because all three read renderMultiPolicy and
			// gpuMultiPolicy.
			updateMultiPolicy();
			
			TaoLog.i(TAG, "uccore policy:[" + policy + "]");
			
			TaoLog.i(TAG, "sandbox:" +
						  "policy [" + (config == null ? "" : config.getConfig().ucMultiPolicy) + "];" +
						  "timeout [" + (config == null ? "" : config.getConfig().ucMultiTimeOut) + "]"
					 );
			
			//============================= local initialize =============================
			if (!skipLocalCore && coreFile.exists() && 0 == policy)
			{
				// Reached only when skipLocalCore is false, the 7z file exists and the policy is
				// 0; policy 1 with the file present still downloads. Only the exact string "true"
				// selects thick integration.
				if (TextUtils.equals("true", UCSoSettings.getInstance().UC_CORE_THICK))
				{
					TaoLog.i(TAG, "内置厚集成");
					return initUCLibByThick7Z(keys, context, logConf);
				}
				else
				{
					TaoLog.i(TAG, "内置薄集成");
					return initUCLibBy7Z(keys, context, logConf);
				}
			}
			else
			{
				if (TextUtils.equals("true", UCSoSettings.getInstance().UC_CORE_THICK))
				{
					TaoLog.i(TAG, "下载厚集成");
				}
				else
				{
					TaoLog.i(TAG, "下载薄集成");
				}
				return initUCLibByDownload(keys, context, logConf);
			}
		}
		catch (Exception e)
		{
			TaoLog.e(TAG, "UCCore initApi fail " + e.getMessage());
		}
		
		return false;
	}
	
	// Both are written only by updateMultiPolicy and passed to every setup path.
	int renderMultiPolicy = 0; // 默认单进程
	int gpuMultiPolicy = 0;    // 默认无GPU独立进程
	
	private void updateMultiPolicy()
	{
		// The main process always gets render policy 0. GPU policy is asked of the service only
		// when the render policy is non-zero, so it is 0 whenever the render policy is 0.
		renderMultiPolicy = (isMainProcess() || (this.ucService == null)) ? 0 : this.ucService.renderMultiType();
		gpuMultiPolicy = (renderMultiPolicy == 0 || (this.ucService == null)) ? 0 : this.ucService.gpuMultiType();
		TaoLog.i(TAG, " renderMultiPolicy: " + renderMultiPolicy + "; gpuMultiPolicy: " + gpuMultiPolicy);
	}
	
	private String getDexPath(Context context)
	{
		// 已初始化Dex目录
		String ucPath = ConfigStorage.getStringVal("WindVane", "UC_PATH");
		// The context is not used; the value is whatever saveDexPath stored after an earlier
		// thin-path success.
		TaoLog.i(TAG, "get dex path:[" + ucPath + "]");
		return ucPath;
	}
	
	private void saveDexPath(String path)
	{
		TaoLog.i(TAG, "save dex path:[" + path + "]");
		ConfigStorage.putStringVal("WindVane", "UC_PATH", path);
	}
	
	private String getExtractDirPath(Context context, String fileName)
	{
		return UCCore.getExtractDirPath(context, fileName);
	}
	
	private String getExtractRootDirPath(Context context)
	{
		return UCCore.getExtractRootDirPath(context);
	}
	
	private boolean checkOldCoreVersion(String version)
	{
		String ucOldVers = config == null ? "" : config.getConfig().initOldCoreVersions;
		
		if (!TextUtils.isEmpty(ucOldVers) && !TextUtils.isEmpty(version))
		{
			// 3.16.1.x 内核允许在非主进程使用
			if (!isMainProcess() && version.startsWith("3.16.1."))
				return false;
			
			try
			{
				String[] vers = ucOldVers.split("\\^\\^");
				
				for (String ver : vers)
				{
					// 版本名完全匹配
					if (version.equals(ver))
						return true;
					
					// 版本名正则匹配
					if (version.matches(ver))
						return true;
				}
			}
			catch (Exception e)
			{
				TaoLog.e(TAG, "checkOldCoreVersion exception " + e.getMessage());
				return true;
			}
		}
		
		return false;
	}
	
	// Registered as bo_prom_sp_v_c_i on the thin path; UC calls it with a version string and gets
	// back checkOldCoreVersion's answer.
	private final class VersionCallable implements UCCore.Callable
	{
		
		public Boolean versionCheck(String version)
		{
			TaoLog.i(TAG, "version callable value:" + version);
			
			return checkOldCoreVersion(version);
		}
		
		@Override
		public Object call(Object value)
		{
			return versionCheck((String) value);
		}
	}
	
	// Configures one UCCore chain straight from the bundled 7z, with startup policy 16 when there
	// is no config. The return value reflects only systemWebView, not whether setup succeeded;
	// readiness comes through the callbacks.
	public boolean initUCLibByThick7Z(String[] keys, Context context, Object[] logConf)
	{
		try
		{
			Context app = context.getApplicationContext();
			String core7ZFilePath = CoreEnvUtils.getCore7zPath(app);
			// getProcessSuffix throws for an unrecognized subprocess name; the catch below logs it
			// and the method still returns.
			String processSuffix = getProcessSuffix();
			ExceptionCallback exceptionCallback = new ExceptionCallback();
			SuccessCallback successCallback = new SuccessCallback(System.currentTimeMillis());
			SwitchCallback switchCallback = new SwitchCallback();
			boolean internationalEnv = GlobalConfig.getInstance().isUcSdkInternationalEnv();
			int startupPolicy = config == null ? 16 : config.getConfig().initWebPolicy;
			
			TaoLog.i(TAG, "initUCLibByThick7Z core7ZFilePath: " + core7ZFilePath + " processSuffix: " + processSuffix);
			
			UCCore.setup("CONTEXT", app)
			.setup("ucmZipFile", core7ZFilePath)
			.setup("webview_multi_process", renderMultiPolicy)
			.setup("gpu_process_mode", gpuMultiPolicy)
			.setup("webview_multi_process_fallback_timeout", 8000)
			.setup("webview_multi_process_enable_service_speedup", false)
			.setup("provided_keys", keys).setup("VIDEO_AC", true)
			.setup("AC", true)
			.setup("core_ver_excludes", config == null ? "" : config.getConfig().excludeUCVersions)    // 需要排除的UC版本（正则）
			.setup("MULTI_CORE_TYPE", true)
			.setup("SYSTEM_WEBVIEW", systemWebView) // 是否需要系统webview
			.setup("WEBVIEW_POLICY", 2)
			.setup("loadPolicy", "SPECIFIED_ONLY")
			.setup("VERIFY_POLICY", 0).setup("delete_core", 0).setup("log_conf", logConf)
			// 等待系统webview返回的超时时间
			.setup("wait_fallback_sys", 4000).setup("ucPlayer", config == null ? true : config.getConfig().useUCPlayer)
			// 是否忽略非全量内核
			.setup("skip_old_extra_kernel", config == null ? true : config.getConfig().ucSkipOldKernel)
			.setup("sdk_international_env", internationalEnv)
			// 客户端指定需要使用的内核
			.setup("startup_policy", startupPolicy)
			.setup("PRIVATE_DATA_DIRECTORY_SUFFIX", processSuffix)
			.setup("THICK_INTEGRATION", true)
			
			// app前后台状态
			// 1 : FOREGROUND
			// 2 : BACKGROUND
			.setup("app_st_o", appForeground ? 1 : 2)
			.setup("setup_create_thread", false)
			.onEvent("exception", exceptionCallback).onEvent("success", successCallback).onEvent("switch", switchCallback).setAsDefault().start();
		}
		catch (Exception e)
		{
			TaoLog.e(TAG, "UCCore init fail " + e.getMessage());
		}
		
		return !systemWebView;
	}
	
	// Thin path: one SetupTask is first given the decompression options and hooks, then the same
	// core options as the other paths. Here the startup policy defaults to 19 instead of 16 when
	// config is missing.
	public boolean initUCLibBy7Z(String[] keys, Context context, Object[] logConf)
	{
		// get 7z path
		String core7ZFilePath = CoreEnvUtils.getCore7zPath(context);
		// get dex path
		String oldDexPath = getDexPath(context);
		// If the saved directory equals the one this 7z extracts to, the old path is cleared so
		// the current extraction is not passed as the old dex directory.
		String newDexPath = getExtractDirPath(context, core7ZFilePath);
		if (oldDexPath.equals(newDexPath))
		{
			oldDexPath = "";
		}
		
		TaoLog.i(TAG, "UCSDK initUCLibBy7Z zipPath: " + core7ZFilePath);
		try
		{
			// setup bundle
			SetupTask task = BusinessWrapper.setup("CONTEXT", context.getApplicationContext());
			// The bo_ keys drive extraction. The version, init-start and decompress hooks below
			// let this class veto old cores, adjust multi-process settings and serialize
			// extraction across processes.
			task.setup("bo_dec_r_p", getExtractRootDirPath(context))
			.setup("bo_f_u_dec_r_p", true)
			.setup("first_use_sw", config == null ? false : config.getConfig().firstUseSystemWebViewOn7zInit)
			// set decompress parameters
			.setup("bo_new_ucm_zf", core7ZFilePath).setup("bo_new_ucm_z_type", "7z")
			// set old dex path
			.setup("bo_old_dex_dp", oldDexPath)
			// set old dex init in main process
			.setup("bo_dex_old_dex_dir", isMainProcess())
			.setup("bo_skip_io_dc", true)
			// set decompress callbacks
			.setup("bo_prom_sp_v_c_i", new VersionCallable())
			.setup("bo_s_i_uc_core", new InitStartCallback())
			.setup("bo_dec_cl", new DecompressCallable(context))
			
			.onEvent("be_init_success", new ValueCallback<SetupTask>()
			{
				
				// Saves the loaded core's dataDir so the next launch can pass it as bo_old_dex_dp.
				public void onInitSuccess(SetupTask value)
				{
					UCMRunningInfo uCMRunningInfo = SetupTask.getTotalLoadedUCM();
					if (uCMRunningInfo != null && uCMRunningInfo.ucmPackageInfo != null)
					{
						saveDexPath(uCMRunningInfo.ucmPackageInfo.dataDir);
					}
				}
				
				@Override
				public void onReceiveValue(SetupTask value)
				{
					onInitSuccess(value);
				}
			});
			
			// setup bundle
			task.setup("CONTEXT", context.getApplicationContext()).
					setup("webview_multi_process", renderMultiPolicy)
					.setup("gpu_process_mode", gpuMultiPolicy)
					.setup("webview_multi_process_fallback_timeout", 8000)
					.setup("webview_multi_process_enable_service_speedup", false)
					.setup("provided_keys", keys)
					.setup("VIDEO_AC", true).setup("AC", true)
					.setup("core_ver_excludes", config == null ? "" : config.getConfig().excludeUCVersions)
					.setup("MULTI_CORE_TYPE", true)
					.setup("SYSTEM_WEBVIEW", systemWebView) // 是否需要系统webview
					.setup("WEBVIEW_POLICY", 2)
					.setup("loadPolicy", "SPECIFIED_ONLY")
					
					.setup("VERIFY_POLICY", 0).setup("delete_core", 0).setup("log_conf", logConf)
					
					.setup("ucPlayer", config == null ? true : config.getConfig().useUCPlayer)
					// 等待系统webview返回的超时时间
					.setup("wait_fallback_sys", 4000)
					// 是否忽略非全量内核
					.setup("skip_old_extra_kernel", config == null ? true : config.getConfig().ucSkipOldKernel)
					.setup("sdk_international_env", GlobalConfig.getInstance().isUcSdkInternationalEnv())
					.setup("startup_policy", config == null ? 19 : config.getConfig().initWebPolicy)
					
					.setup("PRIVATE_DATA_DIRECTORY_SUFFIX", getProcessSuffix())
					.onEvent("exception", new ExceptionCallback())
					.onEvent("success", new SuccessCallback(System.currentTimeMillis()))
					.onEvent("switch", new SwitchCallback()).setAsDefault().start();
		}
		catch (Exception e)
		{
			TaoLog.e(TAG, "initUCLibBy7Z fail " + e.getMessage());
		}
		
		return !systemWebView;
	}
	
	public boolean initUCLibByDownload(String[] keys, Context context, Object[] logConf)
	{
		try
		{
			SetupTask task;
			// A configured ucLibDir loads from that fixed path with no download check. Otherwise
			// DownloadCallable gates the download of coreUrl.
			if (!TextUtils.isEmpty(GlobalConfig.getInstance().getUcLibDir()))
				task = UCCore.setup("dexFilePath", GlobalConfig.getInstance().getUcLibDir());
			else
				task = UCCore.setup("dlChecker", new DownloadCallable()).setup("ucmUpdUrl", coreUrl);
			
			// These multi-process and startup options are set on the task before the shared
			// options in the next chain.
			task.setup("webview_multi_process", renderMultiPolicy)
			.setup("gpu_process_mode", gpuMultiPolicy)
			.setup("webview_multi_process_fallback_timeout", 8000)
			.setup("webview_multi_process_enable_service_speedup", false)
			// 客户端指定需要使用的内核
			.setup("startup_policy", config == null ? 16 : config.getConfig().initWebPolicy);
			
			task.setup("CONTEXT", context.getApplicationContext()).setup("provided_keys", keys).setup("VIDEO_AC", true)
			.setup("AC", true)
			.setup("core_ver_excludes", config == null ? "" : config.getConfig().excludeUCVersions)
			.setup("MULTI_CORE_TYPE", true)
			.setup("SYSTEM_WEBVIEW", systemWebView) // 是否需要系统webview
			.setup("WEBVIEW_POLICY", 2)
			.setup("loadPolicy", "SPECIFIED_ONLY")
			.setup("VERIFY_POLICY", 0).setup("delete_core", 0).setup("log_conf", logConf)
			// 等待系统webview返回的超时时间
			.setup("wait_fallback_sys", 4000).setup("ucPlayer", config == null ? true : config.getConfig().useUCPlayer)
			// 是否忽略非全量内核
			.setup("skip_old_extra_kernel", config == null ? true : config.getConfig().ucSkipOldKernel)
			.setup("sdk_international_env", GlobalConfig.getInstance().isUcSdkInternationalEnv())
			.setup("PRIVATE_DATA_DIRECTORY_SUFFIX", getProcessSuffix())
			.onEvent("exception", new ExceptionCallback()).onEvent("success", new SuccessCallback(System.currentTimeMillis())).onEvent("switch", new SwitchCallback()).setAsDefault().start();
			
			TaoLog.i(TAG, "final UCCore:" + coreUrl);
		}
		catch (Exception e)
		{
			TaoLog.e(TAG, "UCCore initApi fail " + e.getMessage());
		}
		
		return !systemWebView;
	}
	
	private void setUcParam()
	{
		// Parses the ucParam config and, for qualifying hosts with core sharing enabled, sends the
		// chosen parameters to UCCore.setParam. It does nothing when there is no config or the
		// param is "{}".
		ConfigProvider config = ServiceManager.getInstance().getService(ConfigProvider.class);
		if (config == null || "{}".equals(config.getConfig().ucParam))
		{
			TaoLog.i(TAG, "no uc config");
			return;
		}
		
		UCParamData uc = UCParamData.getInstance();
		uc = uc.parse(config.getConfig().ucParam);
		if (uc != null && config.getConfig().enableUcShareCore && (uc.isTaobao() || UCParamData.isSharedCoreHost()))
		{
			try
			{
				JSONObject params = new JSONObject();
				// 针对淘宝内核共享
				if (uc.isTaobao() && android.text.TextUtils.isEmpty(uc.ldpl) && TextUtils.equals("wifi", getNetworkType(GlobalConfig.context)))
				{
					// On wifi with no ldpl set, the first host type gets default ldpl and ustwm
					// values.
					uc.ldpl = "sc_lshco";
					uc.ustwm = "1";
				}
				
				// 读写模式
				if (!TextUtils.isEmpty(uc.ustwm))
				{
					params.put("sc_ustwm", uc.ustwm);
				}
				
				// 淘宝浏览器环境
				if (uc.isTaobao() && uc.hasBrowserParams())
				{
					// Browser parameters are added only for the first host type; reader parameters
					// below are added for any host that has them, and both write sc_ta_fp.
					params.put("sc_ta_fp", uc.taFp);
					params.put("sc_cpy", uc.cpy);
					params.put("sc_hucmv", uc.hucmv);
					params.put("sc_udst", uc.udst);
				}
				
				// 阅读环境
				if (uc.hasReaderParams())
				{
					params.put("sc_ta_fp", uc.taFp);
					params.put("sc_taucmv", uc.taucmv);
					params.put("sc_ldpl", uc.ldpl);
					params.put("sc_pkgl", uc.pkgl);
				}
				
				// For example, params holding only ustwm "1" produce the command
				// JSON_CMD{"sc_ustwm":"1"}.
				String cmd = "JSON_CMD" + params.toString();
				TaoLog.d(TAG, cmd);
				UCCore.setParam(cmd);
			}
			catch (Throwable t)
			{
				TaoLog.w(TAG, "failed to setup uc param", t);
			}
		}
		else
		{
			TaoLog.w(TAG, "not taobao, or shared core disabled by config, or uc param is empty.");
		}
	}
	
	private class InitStartCallback implements ValueCallback<Bundle>
	{
		public void onInitStart(Bundle params)
		{
			TaoLog.i(TAG, "on init start:[" + params + "]");
			
			// Unless the init type is bit_by_old_dex_dir, multi-process settings are applied again
			// from config. The main process uses ucMultiPolicy, other processes use 0, and the
			// timeout defaults to 8000 ms.
			if (params != null && !"bit_by_old_dex_dir".equals(params.getString("bo_init_type")))
			{
				UCCore.setup("webview_multi_process", isMainProcess() ? (config == null ? 0 : config.getConfig().ucMultiPolicy) : 0)
				.setup("webview_multi_process_fallback_timeout", config == null ? 8000 : config.getConfig().ucMultiTimeOut)
				.setup("webview_multi_process_enable_service_speedup", config == null ? false : config.getConfig().ucMultiServiceSpeedUp);
			}
		}
		
		@Override
		public void onReceiveValue(Bundle value)
		{
			onInitStart(value);
		}
	}
	
	private class SuccessCallback implements ValueCallback<SetupTask>
	{
		/**
		 * Captured when the setup chain is built, so onCorePrepared can report how many
		 * milliseconds setup took.
		 */
		long startTime = 0;
		
		SuccessCallback(long startTime)
		{
			this.startTime = startTime;
		}
		
		public void onSuccess(SetupTask task)
		{
			Context uApplicationContext = GlobalConfig.context;
			// With no global context the ready handling is skipped entirely.
			if (uApplicationContext == null)
			{
				return;
			}
			onCorePrepared(uApplicationContext, startTime);
		}
		
		@Override
		public void onReceiveValue(SetupTask value)
		{
			onSuccess(value);
		}
	}
	
	private class ExceptionCallback implements ValueCallback<SetupTask>
	{
		public void onException(SetupTask task)
		{
			try
			{
				// Writes the task's exception stack trace into a string for logging. Anything
				// thrown while doing so is caught so the callback never propagates an error.
				if (task.getException() != null)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					task.getException().printStackTrace(pw);
					TaoLog.e(TAG, "UC ExceptionValueCallback : " + sw.toString());
				}
			}
			catch (Throwable throwable)
			{
				TaoLog.e(TAG, "UC ExceptionValueCallback Throwable : " + throwable.getMessage());
			}
		}
		
		@Override
		public void onReceiveValue(SetupTask value)
		{
			onException(value);
		}
	}
	
	private final class SwitchCallback implements ValueCallback<SetupTask>
	{
		public void onSwitch(SetupTask task)
		{
			// 通知监听者内核切换
			if (coreListener != null)
			{
				// The listener hears of every switch, before the core type is inspected.
				coreListener.onCoreSwitch();
			}
			
			EventManager.getInstance().onEvent(3017);
			TaoLog.i(TAG, "SwitchValueCallback: " + WebView.getCoreType());
			// Sets the same readiness flag as onCorePrepared but does not touch errCode, the
			// monitor or the UCPlayer update. The needSpeed check below skips the ServiceWorker
			// setup.
			if (!WVCore.getInstance().ucSdkSupported && WebView.getCoreType() == 3)
			{
				WVCore.getInstance().ucSdkSupported = true;
				TaoLog.i(TAG, "SwitchValueCallback isUCSDKSupport = true");
				
				if (coreListener != null)
				{
					coreListener.onCoreReady();
				}
				
				EventManager.getInstance().onEvent(3016);
				
				// 设置 ServiceWorker client
				if (!GlobalConfig.getInstance().needSpeed())
					setServiceWorkerClient();
			}
			else if (WebView.getCoreType() == 2)
			{
				WVCore.getInstance().ucSdkSupported = false;
				TaoLog.i(TAG, "SwitchValueCallback isUCSDKSupport = false");
			}
		}
		
		@Override
		public void onReceiveValue(SetupTask value)
		{
			onSwitch(value);
		}
	}
	
	public void setServiceWorkerClient()
	{
		// serviceWorkerSet is set even when no handler is registered. It stays false only when
		// setClient throws, so a later call can retry.
		if (serviceWorkerSet)
		{
			return;
		}
		
		try
		{
			TaoLog.d(TAG, "start to set ServiceWorker client");
			
			ServiceWorkerHandler serviceHandler = ServiceManager.getInstance().getService(ServiceWorkerHandler.class);
			if (serviceHandler != null)
			{
				serviceHandler.setClient();
			}
			
			serviceWorkerSet = true;
		}
		catch (Throwable e)
		{
			serviceWorkerSet = false;
			TaoLog.w(TAG, "failed to set ServiceWorker client");
		}
	}
	
	public boolean isUcSdkSupported()
	{
		return ucSdkSupported;
	}
	
	private void onCorePrepared(Context context, long startTime)
	{
		TaoLog.i(TAG, "CorePreparedCallback: " + WebView.getCoreType());
		// Acts only the first time core type 3 is seen, so repeated success events are ignored. It
		// records readiness, notifies the listener and monitor, posts the event, sets the
		// ServiceWorker client and starts the UCPlayer update.
		if (!getInstance().ucSdkSupported && WebView.getCoreType() == 3)
		{
			getInstance().ucSdkSupported = true;
			errCode = 0;
			TaoLog.i(TAG, "CorePreparedCallback   isUCSDKSupport = true");
			
			if (coreListener != null)
			{
				coreListener.onCoreReady();
			}
			
			MonitorService sdkMonitor = ServiceManager.getInstance().getService(MonitorService.class);
			ConfigProvider initConfig = ServiceManager.getInstance().getService(ConfigProvider.class);
			if (sdkMonitor != null && sdkMonitor.getCoreInitMonitor() != null)
			{
				// Reports elapsed time from setup start; a chain built at time t and prepared at
				// t+2500 ms reports 2500.
				sdkMonitor.getCoreInitMonitor().onCoreInit(System.currentTimeMillis() - startTime, initConfig == null ? "" : String.valueOf(initConfig.getConfig().initUCCorePolicy));
			}
			EventManager.getInstance().onEvent(3016);
			
			// 设置 ServiceWorker client
			if (!GlobalConfig.getInstance().needSpeed())
				setServiceWorkerClient();
			
			try
			{
				// Reuses DownloadCallable, so the same wifi or 4G rule gates the player download.
				UCCore.updateUCPlayer(GlobalConfig.context, UCSoSettings.getInstance().UC_PLAYER_URL, new DownloadCallable());
			}
			catch (Exception e)
			{
				TaoLog.e(TAG, "UCCore update UCPlayer failed:" + e.getMessage());
			}
		}
	}
	
	// Used as the download checker for the core and for UCPlayer. UC calls it before downloading
	// and proceeds only if it returns true.
	public static class DownloadCallable implements Callable
	{
		// 无法下载时恢复状态位，以便重新初始化
		public Boolean canDownload()
		{
			// Downloading is allowed on wifi, or on any network when the service enables 4G
			// download. When refused, both static flags are cleared so a later initUCCore call
			// starts over.
			String netWorkType = getNetworkType(GlobalConfig.context);
			IUCService service = ServiceManager.getInstance().getService(IUCService.class);
			boolean is4G = service != null && service.open4GDownload();
			boolean canDownload = is4G || TextUtils.equals("wifi", netWorkType);
			
			if (!canDownload)
			{
				WVCore.initStarted.set(false);
				WVCore.apiInitialized.set(false);
				TaoLog.e("UCCore", "current env cannot download u4 core");
			}
			else
			{
				TaoLog.i("UCCore", "start download u4 core,is4G=[" + is4G + "]");
			}
			
			return canDownload;
		}
		
		@Override
		public Object call()
		{
			return canDownload();
		}
	}
	
	public static String getNetworkType(Context ctx)
	{
		String networkType = "";
		// Returns "null" when there is no active network, "wifi" for wifi or ethernet, and 2g, 3g
		// or 4g for the listed mobile subtypes. Any other subtype or network type yields an empty
		// string.
		ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null)
		{
			networkType = "null";
		}
		else
		{
			if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
			{
				networkType = "wifi";
			}
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				int subtype = info.getSubtype();
				switch (subtype)
				{
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkType = "2g";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkType = "3g";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "4g";
					break;
				}
			}
		}
		return networkType;
	}
	
	private boolean isMainProcess()
	{
		boolean isMain = CommonUtils.isMainProcess();
		TaoLog.i(TAG, "是否在主进程:" + isMain);
		return isMain;
	}
	
	private String getProcessSuffix()
	{
		// The main process gets suffix "0", and subprocesses must be named package:wmlN.
		if (isMainProcess())
		{
			return "0";
		}
		
		// i runs from 1 and is compared before the limit check, so names :wml1 through :wml11 are
		// accepted; :wml3 gives "3" and anything else throws.
		for (int i = 1; ; ++i)
		{
			if (CommonUtils.getProcessName().equalsIgnoreCase(GlobalConfig.context.getPackageName() + ":wml" + Integer.toString(i)))
			{
				return Integer.toString(i);
			}
			if (i > 10)
			{
				throw new RuntimeException(String.format("%s getMultiProcessPrivateDataDirectorySuffix failure!" +
														 "Subprocess name: %s illegal.", TAG, CommonUtils.getProcessName()));
			}
		}
	}
	
	private final class DecompressCallable implements UCCore.Callable
	{
		
		private Context appContext;
		
		public DecompressCallable(Context context)
		{
			// The application context is kept so the lock file and the extraction use the app's
			// own directories.
			appContext = context.getApplicationContext();
		}
		
		public Boolean decompressCore(Bundle decompressParam)
		{
			// Extracts the core named in the bundle while holding a cross-process file lock,
			// returning the result of extractWebCoreLibraryIfNeeded.
			TaoLog.d(TAG, "decompress parameters:" + decompressParam);
			// file lock to prevent two processes from decompressing the core simultaneously
			ProcessFileLock initLock = new ProcessFileLock(appContext.getCacheDir() + "/.taobaoDec7zSo.lock");
			
			try
			{
				// The lock makes a second process wait here until the first finishes extracting;
				// finally releases it even if extraction throws.
				initLock.lock();
				long beginTime = System.currentTimeMillis();
				// Creates the app's private h5container directory if it is absent, before
				// extraction.
				appContext.getDir("h5container", Context.MODE_PRIVATE);
				
				if (isMainProcess())
				{
					TaoLog.d(TAG, "init on main process, mark uc not init!");
				}
				
				// get parameters from bundle
				String decDirPath = decompressParam.getString("decDirPath");
				String zipFilePath = decompressParam.getString("zipFilePath");
				String zipFileType = decompressParam.getString("zipFileType");
				boolean deleteAfterExtract = decompressParam.getBoolean("deleteAfterExtract");
				
				// The directory, zip path, zip type and delete flag all come from the bundle UC
				// passes in.
				boolean decompressOK = UCCore.extractWebCoreLibraryIfNeeded(appContext, zipFilePath, zipFileType, decDirPath, deleteAfterExtract);
				
				long mapTime = System.currentTimeMillis() - beginTime;
				TaoLog.d(TAG, "taobaoDec7zSo elapse " + mapTime);
				return decompressOK;
			}
			catch (Exception e)
			{
				TaoLog.e(TAG, "catch exception ", e);
				throw e;
			}
			finally
			{
				initLock.unlock();
			}
		}
		
		@Override
		public Object call(Object value)
		{
			return decompressCore((Bundle) value);
		}
	}
	
	public boolean isInitialized()
	{
		// True once init has begun, not when the core is ready; isUcSdkSupported reports
		// readiness.
		return initStarted.get();
	}
	
	/**
	 * 获取V8库的路径
	 */
	public String getV8Path()
	{
		// Returns an empty string when there is no UC service or no library is found.
		String path = "";
		if (ucService != null)
		{
			// 使用内置so
			if (ucService.getCorePolicy() == 0)
			{
				// With the built-in policy the library sits under the extraction directory of the
				// bundled 7z .so, at lib/libwebviewuc.so.
				path = UCCore.getExtractDirPath(GlobalConfig.context, GlobalConfig.context.getApplicationInfo().nativeLibraryDir + "/" + "libkernelu4_7z_uc.so") + "/lib/libwebviewuc.so";
				TaoLog.i(TAG, "get v8 path by inner so, path=[" + path + "]");
			}   // 使用下载的so
			else
			{
				// For a downloaded core, the extraction directory for coreUrl is searched.
				String coreDir = UCCore.getExtractDirPathByUrl(GlobalConfig.context, coreUrl);
				path = findUCCoreLib(coreDir);
				TaoLog.i(TAG, "get v8 path by download so, path=[" + path + "]");
			}
		}
		else
		{
			TaoLog.e(TAG, "no uc service, cannot use v8");
		}
		
		return path;
	}
	
	private String findUCCoreLib(String dir)
	{
		// Depth-first search that returns the first path whose name ends in libwebviewuc.so, or an
		// empty string when the directory is missing or unreadable.
		File coreFile = new File(dir);
		File[] files = coreFile.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					String path = findUCCoreLib(f.getPath());
					// A subdirectory's result is taken only if it names the library; otherwise the
					// search moves on to the next entry.
					if (path.endsWith("libwebviewuc.so"))
					{
						return path;
					}
				}
				else if (f.getName().endsWith("libwebviewuc.so"))
				{
					return f.getPath();
				}
			}
		}
		return "";
	}
	
}   // end of WVCore
