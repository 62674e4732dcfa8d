package com.alibaba.ariver.resource.api.models;

// Stand-in for the mini-app kernel's PermissionModel: the permissions (e.g. allowed domains and JSAPIs) an app or plugin is granted, as a bean.
public class PermissionModel {
}
