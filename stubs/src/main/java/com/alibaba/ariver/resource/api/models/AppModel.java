package com.alibaba.ariver.resource.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

// Stand-in for the mini-app kernel's AppModel: the app info of a mini-app (appInfo, containerInfo, extendInfos, permission), as a bean.
public class AppModel implements Parcelable {
    private AppInfoModel appInfoModel;
    private ContainerModel containerInfo;
    private JSONObject extendInfos;
    private PermissionModel permissionModel;

    @JsonProperty("appInfo")
    public AppInfoModel getAppInfoModel() {
        return appInfoModel;
    }

    @JsonProperty("appInfo")
    public void setAppInfoModel(AppInfoModel appInfoModel) {
        this.appInfoModel = appInfoModel;
    }

    public ContainerModel getContainerInfo() {
        return containerInfo;
    }

    public void setContainerInfo(ContainerModel containerInfo) {
        this.containerInfo = containerInfo;
    }

    public JSONObject getExtendInfos() {
        return extendInfos;
    }

    public void setExtendInfos(JSONObject extendInfos) {
        this.extendInfos = extendInfos;
    }

    @JsonProperty("permission")
    public PermissionModel getPermissionModel() {
        return permissionModel;
    }

    @JsonProperty("permission")
    public void setPermissionModel(PermissionModel permissionModel) {
        this.permissionModel = permissionModel;
    }

    /** The app id of appInfo. */
    @JsonIgnore
    public String getAppId() {
        return appInfoModel == null ? null : appInfoModel.getAppId();
    }

    /** The deployed version of appInfo. */
    @JsonIgnore
    public String getAppVersion() {
        return appInfoModel == null ? null : appInfoModel.getVersion();
    }

    /** Parcelled as its JSON. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<AppModel> CREATOR = new Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel in) {
            return JSON.parseObject(in.readString(), AppModel.class);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };
}
