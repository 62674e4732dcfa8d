/*
 * Sets up the browser core from a core file on external storage, and only when the global option
 * "process_private_data_dir_suffix" equals "0". It registers event callbacks, looks up the core
 * file path and, if there is one, builds and starts a child SetupSession that loads from that file
 * as a zip. If no file is found it throws UCSetupException 3036. Every Throwable is caught and
 * printed, and the finally block logs the last stage reached.
 */
package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;

import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.internal.interfaces.IWaStat;
import com.uc.webview.export.internal.utility.Log;
import com.uc.webview.export.internal.utility.SdCoreFiles;
import com.uc.webview.export.internal.utility.StringUtil;

public class CoreSetupTask extends BaseSetupTask {
    static String TAG = CoreSetupTask.class.getSimpleName();

    public CoreSetupTask() {
    }

    @Override
    public void run() {
        // Records how far run got; each branch overwrites it before the finally block logs it.
        long stage = STAGE_PREPARE;
        try {
            IWaStat.WaStat.stat("csc_scftc");
            // A missing option casts to null and fails equals, so it takes the suffix-off branch,
            // as does any value other than "0".
            if ("0".equals((String) UCCore.getGlobalOption("process_private_data_dir_suffix"))) {
                // Registrations are chained on each onEvent return value: success, exception,
                // setup, then switch.
                onEvent("success", new ValueCallback<SetupSession>(){
                    @Override public void onReceiveValue(SetupSession session) {
                        Log.d(TAG, new StringBuilder("success ").append(session).toString());
                        IWaStat.WaStat.stat("csc_ddsp");
                    }
                })
                    .onEvent("exception", new ValueCallback<SetupSession>(){
                        @Override public void onReceiveValue(SetupSession session) {
                            Log.d(TAG, new StringBuilder("exception ").append(session).toString());
                            IWaStat.WaStat.stat("csc_ddep");
                            try {
                                // Any failure while handling the exception event is printed here
                                // so it does not escape the callback.
                                SdCoreFiles.handleSetupException(getContext().getApplicationContext());
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    })
                        .onEvent("setup", new ValueCallback<SetupSession>(){
                            @Override public void onReceiveValue(SetupSession session) {
                                Log.d(TAG, "setup callback.");
                                IWaStat.WaStat.stat("csc_ddstp");
                                // The setup event stops the session it receives.
                                session.stop();
                            }
                        })
                            .onEvent("switch", new ValueCallback<SetupSession>(){
                                @Override public void onReceiveValue(SetupSession session) {
                                    Log.d(TAG, "switch callback do nothing.");
                                }
                            });
                String filePath = SdCoreFiles.getSdCoreDecFilePath(getContext().getApplicationContext());
                Log.d(TAG, new StringBuilder(".run sdCoreDecFilePath: ").append(filePath).toString());
                if (!StringUtil.isEmpty(filePath)) {
                    stage = STAGE_VERIFY;
                    // With an option value of 0, "sc_vrfaha" gives 0xc000007f, and "sc_vrfahs"
                    // also clears the top bit, giving 0x4000007f. Any other parameter value leaves
                    // the policy unchanged.
                    Integer VERIFY_POLICY = (Integer) this.mOptions.get("VERIFY_POLICY");
                    String mpv = UCCore.getParam("sc_vrfplc");
                    if ("sc_vrfaha".equals(mpv)) {
                        VERIFY_POLICY = VERIFY_POLICY.intValue() | 0xc000007f;
                    } else if ("sc_vrfahs".equals(mpv)) {
                        VERIFY_POLICY = (VERIFY_POLICY.intValue() | 0xc000007f) & 0x7fffffff;
                    }
                    IWaStat.WaStat.stat("csc_scfd");
                    // The dex, so, res, config and kernel-dir paths are set to null, so ucmZipFile
                    // is the only source path the child session is given.
                    SetupSession session = (SetupSession) new SetupBuilder()
                        .setParent(this)
                            .setCallbacks(this.mCallbacks)
                                .setOptions(this.mOptions)
                                    .setup("VERIFY_POLICY", VERIFY_POLICY)
                                        .setup("dexFilePath", null)
                                            .setup("soFilePath", null)
                                                .setup("resFilePath", null)
                                                    .setup("ucmCfgFile", null)
                                                        .setup("ucmKrlDir", null)
                                                            .setup("ucmZipFile", filePath)
                                                                .setup("scst_flag", true)
                                                                    .setup("bo_enable_load_class", false);
                    // The callbacks were passed to the child builder above, so this task's
                    // reference is cleared only after that handoff.
                    this.mCallbacks = null;
                    resetCrashFlag();
                    session.start();
                } else {
                    stage = STAGE_NOT_FOUND;
                    IWaStat.WaStat.stat("csc_scfe");
                    // This throw is caught by the catch below, so run never throws; the exception
                    // is only printed.
                    throw new UCSetupException(3036, new StringBuilder().append(TAG).append(" not found uc core").toString());
                }
            } else {
                stage = STAGE_SUFFIX_OFF;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            Log.d(TAG, new StringBuilder(".run stat: ").append(stage).toString());
        }
    }

    /**
     * Stage values are distinct powers of two, and run assigns exactly one at a time.
     */
    private static long STAGE_IDLE = 1L;
    private static long STAGE_PREPARE = 2L;
    private static long STAGE_VERIFY = 4L;
    private static long STAGE_NOT_FOUND = 8L;
    private static long STAGE_SUFFIX_OFF = 16L;
}
