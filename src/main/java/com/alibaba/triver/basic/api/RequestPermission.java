/*
 * Shared string keys for permission-request results (action name, permissions, grant results,
 * request and result codes), plus a camera filter action name.
 */
package com.alibaba.triver.basic.api;

public interface RequestPermission {

    static final String ACTION_REQUEST_PERMISSIONS_RESULT = "actionRequestPermissionsResult";
    static final String PERMISSIONS = "permissions";

    static final String GRANT_RESULTS = "grantResults";
    static final String REQUEST_CODE = "requestCode";

    static final String RESULT_CODE = "resultCode";

    String ACTION_WV_CAMERA_FILTER = "WVCameraFilter";
}
