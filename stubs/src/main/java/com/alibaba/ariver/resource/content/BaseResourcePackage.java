package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

// Stand-in for the mini-app kernel's BaseResourcePackage: a package read from its install path into memory by setup(),
// with hooks around the parse. A package that cannot be read or checked reaches onVerifyError and stays empty.
public abstract class BaseResourcePackage implements ResourcePackage {
    private static final String TAG = "AriverRes:Package";
    private final String appId;
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private final CountDownLatch parseLock = new CountDownLatch(1);
    private volatile boolean ready;

    protected BaseResourcePackage(String appId) {
        this.appId = appId;
    }

    public String appId() {
        return appId;
    }

    public abstract AppModel getAppModel();

    /** Where the installed package (a directory holding the tar, or the tar itself) is. */
    protected abstract String getInstallPath();

    public void setup(boolean needUpdate) {
        try {
            parseContent(null, getInstallPath());
        } catch (ParseFailedException e) {
            onVerifyError(e);
        }
    }

    protected void parseContent(String content, String packagePath) {
        ParseContext parseContext = new ParseContext();
        parseContext.appId = appId;
        parseContext.packagePath = packagePath;
        AppModel appModel = getAppModel();
        if (appModel != null && appModel.getAppInfoModel() != null) {
            parseContext.onlineHost = appModel.getAppInfoModel().getVhost();
        }
        try {
            beforeParsePackage(parseContext);
            Map<String, Resource> parsed = new HashMap<>();
            try {
                if (PackageParseUtils.findTar(packagePath) == null) {
                    throw new ParseFailedException(1, "no package in " + packagePath, parseContext);
                }
                PackageParseUtils.fastReadTarIntoMemory(parsed, packagePath, parseContext);
            } catch (IOException e) {
                throw new ParseFailedException(2, "cannot read package: " + e.getMessage(), parseContext);
            }
            if (parseContext.needVerify && parsed.isEmpty()) {
                throw new ParseFailedException(3, "package of " + appId + " holds no file", parseContext);
            }
            for (Resource resource : parsed.values()) {
                add(resource);
            }
            afterParsePackage(parseContext);
            onParsePackageSuccess(parseContext);
        } finally {
            parseLock.countDown();
            onPrepareDone();
        }
    }

    protected void beforeParsePackage(ParseContext parseContext) {
    }

    protected void afterParsePackage(ParseContext parseContext) {
    }

    protected void onParsePackageSuccess(ParseContext parseContext) {
    }

    protected void onVerifyError(ParseFailedException exception) {
        RVLogger.e(TAG, "package of " + appId + " failed: " + exception.getCode() + " " + exception.getMessage());
    }

    protected void onPrepareDone() {
        ready = true;
    }

    public CountDownLatch getParseLock() {
        return parseLock;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void waitForSetup() {
        try {
            parseLock.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String version() {
        AppModel appModel = getAppModel();
        return appModel == null ? null : appModel.getAppVersion();
    }

    public void add(Resource resource) {
        if (resource != null && resource.getUrl() != null) {
            resources.put(resource.getUrl(), resource);
        }
    }

    public Resource remove(String url) {
        return url == null ? null : resources.remove(url);
    }

    public int count() {
        return resources.size();
    }

    @Override
    public Set<String> keySet() {
        return resources.keySet();
    }

    /** The file under the query's url; a relative url is looked up under the app's vhost. */
    @Override
    public Resource get(ResourceQuery query) {
        String url = query.pureUrl != null ? query.pureUrl : query.getUrl();
        if (url == null) {
            return null;
        }
        Resource resource = resources.get(url);
        if (resource == null && !url.contains("://")) {
            AppModel appModel = getAppModel();
            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getVhost() != null) {
                resource = resources.get(FileUtils.combinePath(appModel.getAppInfoModel().getVhost(), url));
            }
        }
        return resource;
    }
}
