/*
 * Exposes two bridge actions that run on the UI thread: choosing a video from the album or camera,
 * and saving a video file to the photo album. Each call first resolves the host Activity from the
 * page, falling back to the top Activity. Each call also stores its callback in a shared field, so
 * a later call replaces the callback an earlier pending call would answer. chooseVideo registers a
 * broadcast receiver, asks for runtime permissions, then starts a picker or recorder Activity
 * tagged with a fresh sequence id kept in pendingSeqIds. The receiver answers only broadcasts
 * whose id is still pending, and permission results come back through a local broadcast handled by
 * PerReceiver.
 */
package com.alibaba.triver.embed.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.album.SelectVideoActivity;
import com.alibaba.triver.embed.video.video.MediaStoreHelper;
import com.alibaba.triver.embed.video.video.RecordVideoActivity;
import com.alibaba.triver.embed.video.video.VideoModel;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class TriverVideoBridgeExtension implements BridgeExtension {

    public static final String NAME = "video";
    /**
     * tag
     */
    private static final String LOG_TAG = "VideoBridge";
    /**
     * 权限请求码
     */
    private static final int PERMISSION_REQUEST_CODE = 32;

    /**
     * 拍摄最大时间
     */
    private int maxDuration = 60;

    /**
     * Parallel arrays filled by chooseVideo: sourceLabels[i] is the display text shown in the
     * dialog for sourceTypes[i], and resolveSourceType relies on both having the same length.
     */
    private String[] sourceTypes;
    private String[] sourceLabels;
    private IntentFilter intentFilter;
    /**
     * Non-null only while the video receiver is registered; unregisterVideoReceiver uses it to
     * know whether there is anything to remove.
     */
    private Context receiverContext;
    /**
     * Shared by every pending request, so responses always go to the callback of the most recent
     * chooseVideo or saveVideoToPhotosAlbum call.
     */
    private BridgeCallback callback;
    private Activity activity;  //page or topActivity


    private static final int NO_INDEX = -1;

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
        unregisterVideoReceiver();
    }

    /**
     * Unregisters at most once: the IllegalArgumentException Android throws for a receiver that is
     * not registered is logged, and clearing receiverContext turns repeat calls into no-ops.
     */
    private void unregisterVideoReceiver() {
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            receiverContext = null;
        }
    }


    @Override
    public Permission permit() {
        return null;
    }


    /**
     * Maps a label picked in the dialog back to its source type by a case-insensitive search, e.g.
     * labels ["Album","Camera"] with types ["album","camera"] and label "camera" gives index 1 and
     * returns "camera"; null arrays or no match return "unknown".
     */
    private String resolveSourceType(String label) {
        String sourceType = "unknown";
        if (sourceLabels == null || sourceTypes == null) {
            return sourceType;
        }
        int index = NO_INDEX;
        for (int i = 0; i < sourceLabels.length; i++) {
            if (sourceLabels[i].equalsIgnoreCase(label)){
                index = i;
                break;
            }
        }
        if (index>=0 && index<sourceTypes.length){
            sourceType = sourceTypes[index];
        }
        return sourceType;
    }


    /**
     * Before any permission check, it records maxDuration, which is later passed to the recorder
     * and used to reject album videos that are too long.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void chooseVideo(
            @BindingParam(value = {"sourceType"}) String[] sourceType,
            @BindingParam(value = {"compressed"}) boolean compressed,
            @BindingParam(value = {"maxDuration"}) int maxDuration,
            @BindingNode(Page.class) Page page,
            @BindingCallback BridgeCallback callback) {

        this.callback = callback;

        if (page.getPageContext() != null && page.getPageContext().getActivity() != null) {
            activity = page.getPageContext().getActivity();
        } else {
            activity = (Activity) RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }

        // Below API 16 it answers with error code 2 and returns before the source arrays, the
        // receiver or maxDuration are touched.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){
            callback.sendBridgeResponse(new BridgeResponse.Error(2, InternationalUtil.getString(R.string.triver_video_no_support_choosevideo_api)));
            return;
        }

        this.maxDuration = maxDuration;
        // Each requested type is copied as is; "album" and "camera" get localized labels, and any
        // other value gets a generic label that resolveSourceType maps back to that same raw type.
        this.sourceTypes = new String[sourceType.length];
        this.sourceLabels = new String[sourceType.length];

        for (int i=0; i<sourceType.length; i++){
            this.sourceTypes[i] = sourceType[i];
            if ("album".equals(this.sourceTypes[i])){
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_album);
            } else if ("camera".equals(this.sourceTypes[i])){
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_camera);
            } else {
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_unknow_source);
            }
        }

        try {

            intentFilter = new IntentFilter();
            intentFilter.addAction("get_vedio_info_action");
            intentFilter.addAction("get_vedio_info_from_album_action");
            intentFilter.addAction("select_video_info");
            // The receiver is re-registered on the application context on every call, replacing
            // the previous registration. The album action
            // is handled in its own branch, and both other actions share the recording branch.
            unregisterVideoReceiver();
            activity.getApplication().registerReceiver(receiver, intentFilter);
            receiverContext = activity.getApplication();

            // Captured in a final local because the activity field can be replaced by another call
            // before the permission result arrives.
            final Activity currentActivity = activity;

            requestPermissions(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // A single source type skips the dialog and opens its Activity directly; with
                    // one entry that is neither "camera" nor "album", no Activity is started. Any
                    // other count, including zero, shows the chooser dialog.
                    if(TriverVideoBridgeExtension.this.sourceTypes.length == 1){
                        Intent intent = null;
                        String seqId = null;
                        if ("camera".equals(TriverVideoBridgeExtension.this.sourceTypes[0])){
                            intent = new Intent(currentActivity, RecordVideoActivity.class);
                            intent.putExtra("maxDuration", TriverVideoBridgeExtension.this.maxDuration);
                            seqId = newSeqId("video_record_");
                            intent.putExtra("VIDEO_SEQ_ID", seqId);
                        } else if ("album".equals(TriverVideoBridgeExtension.this.sourceTypes[0])){
                            intent = new Intent(currentActivity, SelectVideoActivity.class);
                            seqId = newSeqId("video_select_");
                            intent.putExtra("VIDEO_SELECT_SEQ_ID", seqId);
                        }
                        // The id is stored before the Activity starts, so the result broadcast
                        // carrying it can be matched in the receiver.
                        if (intent!=null && !TextUtils.isEmpty(seqId)){
                            pendingSeqIds.add(seqId);
                            currentActivity.startActivity(intent);
                        }
                    } else {
                        showSourceDialog(sourceLabels);
                    }
                }

                @Override
                public void onDenied(String permission) {
                    if (TriverVideoBridgeExtension.this.callback != null) {
                        // Denial of any one requested permission is reported as error code 4.
                        TriverVideoBridgeExtension.this.callback.sendBridgeResponse(new BridgeResponse.Error(4, InternationalUtil.getString(R.string.triver_video_no_permission_video_bridge)));
                    }
                }
            }, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            });

        } catch (Exception e) {
            // Failures while registering or requesting permissions are only logged; the callback
            // receives no response.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }


    //广播接收器
    BroadcastReceiver receiver = new BroadcastReceiver() {

        // Album picks arrive with action "select_video_info" and id extra VIDEO_SELECT_SEQ_ID; the
        // other two actions carry VIDEO_SEQ_ID. An id is removed once it is handled, so a repeated
        // broadcast with the same id is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("select_video_info".equals(intent.getAction())) {
                String seqId = intent.getStringExtra("VIDEO_SELECT_SEQ_ID");
                if (TextUtils.isEmpty(seqId)) {
                    return;
                }
                if (pendingSeqIds.contains(seqId)) {
                    pendingSeqIds.remove(seqId);

                    VideoModel model = (VideoModel) intent.getExtras().get("vedio_model");

                    // Example: with maxDuration 60, a 75-unit album video answers Error(-1, "75"),
                    // and no "complete" message follows on this path.
                    if (model.duration > maxDuration) {
                        callback.sendBridgeResponse(new BridgeResponse.Error(-1, String.valueOf(model.duration)));
                    } else {
                        // resolveFilePath returns its argument unchanged, so only a null or empty
                        // apFilePath takes the fail branch.
                        String filePath = resolveFilePath(model.apFilePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            JSONObject result = new JSONObject();
                            result.put("tempFilePath", FileUtils.filePathToApUrl(filePath, "video"));
                            result.put("width", Long.valueOf(model.width));
                            result.put("height", Long.valueOf(model.height));
                            result.put("duration", Long.valueOf(model.duration));
                            result.put("size", Double.valueOf(model.size));
                            callback.sendJSONResponse(result);
                        } else {
                            JSONObject result = new JSONObject();
                            JSONObject ouObj = new JSONObject();
                            ouObj.put("error", InternationalUtil.getString(R.string.triver_video_get_video_path_failed));
                            result.put("fail", ouObj);
                            callback.sendJSONResponse(result);
                        }
                        // The "complete" message is sent as a separate response after either the
                        // success or the fail object.
                        JSONObject cbObject = new JSONObject();
                        cbObject.put("complete", "");
                        callback.sendJSONResponse(cbObject);
                    }
                }

            } else {
                // Recorded videos skip the duration check, since the recorder is started with
                // maxDuration as an extra.
                String seqId = intent.getStringExtra("VIDEO_SEQ_ID");
                if (TextUtils.isEmpty(seqId)) {
                    return;
                }

                if (pendingSeqIds.contains(seqId)){
                    pendingSeqIds.remove(seqId);

                    VideoModel model = (VideoModel) intent.getExtras().get("vedio_model");

                    String filePath = resolveFilePath(model.apFilePath);

                    if (!TextUtils.isEmpty(filePath)){
                        JSONObject result = new JSONObject();
                        result.put("tempFilePath", FileUtils.filePathToApUrl(filePath, "video"));
                        result.put("width", Long.valueOf(model.width));
                        result.put("height", Long.valueOf(model.height));
                        result.put("duration", Long.valueOf(model.duration));
                        result.put("size", Double.valueOf(model.size));
                        callback.sendJSONResponse(result);
                    } else {
                        JSONObject result = new JSONObject();
                        JSONObject ouObj = new JSONObject();
                        ouObj.put("error", InternationalUtil.getString(R.string.triver_video_get_video_path_failed));
                        result.put("fail", ouObj);
                        callback.sendJSONResponse(result);
                    }

                    JSONObject cbObject = new JSONObject();
                    cbObject.put("complete", "");
                    callback.sendJSONResponse(cbObject);
                }
            }
        }
    };

    /**
     * Needs only the storage permissions; the "src" path in ap URL form is converted to a file
     * path before MediaStoreHelper.saveVideo is called.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void saveVideoToPhotosAlbum(
            @BindingParam(value = {"src"}) String src,
            @BindingRequest JSONObject tinyParams,
            @BindingNode(Page.class) Page page,
            @BindingCallback BridgeCallback callback
    ) {

        this.callback = callback;

        if (page.getPageContext() != null && page.getPageContext().getActivity() != null) {
            activity = page.getPageContext().getActivity();
        } else {
            activity = (Activity) RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }


        requestPermissions(activity,  new PermissionCallback() {
            @Override
            public void onGranted() {
                MediaStoreHelper.saveVideo(activity, FileUtils.apUrlToFilePath(src),System.currentTimeMillis(), 0L);

                // Success is reported once saveVideo returns, followed by a separate "complete"
                // message.
                JSONObject result = new JSONObject();
                result.put("success", true);
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(result);

                JSONObject cbObject = new JSONObject();
                cbObject.put("complete", "");
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(cbObject);
            }

            @Override
            public void onDenied(String permission) {
                // Denial is answered as a fail object with error 4 plus a localized message, then
                // "complete".
                RVLogger.e(LOG_TAG, "Permission denied");
                JSONObject result = new JSONObject();
                result.put("error", 4);
                result.put("errorMessage",  InternationalUtil.getString(R.string.triver_video_no_permission));

                JSONObject errObj = new JSONObject();
                errObj.put("fail", result);

                TriverVideoBridgeExtension.this.callback.sendJSONResponse(errObj);

                JSONObject cbObject = new JSONObject();
                cbObject.put("complete", "");
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(cbObject);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);




    }


    /**
     * 判断权限，没有才请求
     * */
    private void requestPermissions(final Activity activity,  final PermissionCallback callback, String... permissions) {

        //android6.0
        if (Build.VERSION.SDK_INT >= 23) {
            // Only permissions not yet granted are requested, so when all are already held,
            // onGranted runs synchronously without a system dialog.
            List<String> needToRequestSystemPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    needToRequestSystemPermissions.add(permission);
                }
            }

            if (needToRequestSystemPermissions.size() == 0) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                try {
                    ActivityCompat.requestPermissions(activity, needToRequestSystemPermissions.toArray(new String[needToRequestSystemPermissions.size()]), PERMISSION_REQUEST_CODE);
                    // The one-shot receiver is registered after the system request is issued; it
                    // expects a local broadcast of "actionRequestPermissionsResult" carrying
                    // requestCode, permissions and grantResults extras.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
                } catch (Throwable t) {
                    RVLogger.e("Bridge", Log.getStackTraceString(t));
                }
            }
        } else {
            // Before API 23, permissions are granted at install time, so the callback is granted
            // immediately.
            if (callback != null) {
                callback.onGranted();
            }
        }


    }

    /**
     * Turns one permission-result broadcast into a single onGranted or onDenied call, then
     * unregisters itself.
     */
    private static class PerReceiver extends BroadcastReceiver {

        PermissionCallback listener;

        PerReceiver(PermissionCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int requestCode = intent.getIntExtra("requestCode", 0);
                // A broadcast with another request code triggers no callback but still unregisters
                // this receiver below.
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");

                    boolean granted = true;

                    // The first result that is not granted sends its permission to onDenied and
                    // stops the loop; null grantResults leaves granted true, so onGranted runs.
                    for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            listener.onDenied(permissions[i]);
                            granted = false;
                            break;
                        }
                    }

                    if (granted) {
                        listener.onGranted();
                    }
                }

                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable t) {
                RVLogger.e("Bridge", Log.getStackTraceString(t));
            }
        }
    }

    private interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }


    /**
     * Synchronized list of sequence ids whose picker or recorder Activity has been started but
     * whose result broadcast has not yet been handled.
     */
    private List<String> pendingSeqIds = new Vector<String>();

    /**
     * Prefixes a random UUID, e.g. "video_select_" followed by the UUID string, so each launch
     * gets a distinct id.
     */
    private static String newSeqId(String prefix) {
        return prefix + UUID.randomUUID().toString();
    }

    /**
     * Each tap maps the tapped label back to its type and launches the same Activity, with the
     * same extras and pending id, as the single-source path in chooseVideo.
     */
    private void showSourceDialog(final String[] labels){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
        builder.setTitle(InternationalUtil.getString(R.string.triver_video_select_video_source));
        builder.setItems(labels, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String sourceType = resolveSourceType(labels[which]);
                if ("album".equals(sourceType)){
                    Intent intent = new Intent(activity, SelectVideoActivity.class);
                    String seqId = newSeqId("video_select_");
                    intent.putExtra("VIDEO_SELECT_SEQ_ID", seqId);
                    pendingSeqIds.add(seqId);
                    activity.startActivity(intent);
                } else if ("camera".equals(sourceType)) {
                    Intent intent = new Intent(activity, RecordVideoActivity.class);
                    intent.putExtra("maxDuration", maxDuration);
                    String seqId = newSeqId("video_record_");
                    intent.putExtra("VIDEO_SEQ_ID", seqId);
                    pendingSeqIds.add(seqId);
                    activity.startActivity(intent);
                } else {
                    // Unsupported sources only show a toast; the callback is left unanswered.
                    TriverToastUtils.showLongToast(activity, InternationalUtil.getString(R.string.triver_video_no_support_source));
                }
            }
        });

        // Cancel only dismisses the dialog and sends no response to the callback.
        builder.setPositiveButton(InternationalUtil.getString(R.string.triver_video_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * getFileName:(获取文件名称 在这个值后面+1来获得名称). <br/>
     *
     * @param fileName
     * @return 文件名称对应的值
     */
    private String getFileName(String fileName) {
        // Returns the part after the last separator, e.g. "/a/b/c.mp4" gives "c.mp4"; a name
        // without a separator is returned whole.
        int start = fileName.lastIndexOf(File.separator);
        if (start == -1) {
            return fileName;
        }
        return fileName.substring(start + 1);
    }


    /**
     * Returns the path unchanged; the receiver treats a null or empty result as a failed lookup.
     */
    private String resolveFilePath(String filePath){
        return filePath;
    }
}
