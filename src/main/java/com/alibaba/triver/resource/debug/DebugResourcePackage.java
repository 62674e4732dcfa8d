/*
 * Resource package that loads its content from the first .tar file in the package directory. It
 * can also prefix relative resource URLs with an online host taken from the start params.
 * parseContent reads every entry of that archive into a map and adds each resource to the package.
 * Whether the archive is missing, parsed or fails, parseContent counts down the parse lock and
 * calls onPrepareDone.
 */
package com.alibaba.triver.resource.debug;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.content.NormalResourcePackage;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.ariver.resource.parser.a.f;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DebugResourcePackage extends NormalResourcePackage {

    /**
     * Kept alongside the superclass copy because get and parseContent read start params, the app
     * and its AppModel through it.
     */
    private ResourceContext resourceContext;

    public DebugResourcePackage(String appId, ResourceContext resourceContext) {
        super(appId, resourceContext);
        this.resourceContext = resourceContext;
    }

    @Override
    public Resource get(@NonNull ResourceQuery query) {
        String onlineHost = resourceContext.getStartParams().getString("onlineHost");
        // When the query asks for host completion and the start param onlineHost is non-empty,
        // pureUrl is rewritten in place: host h and path p become FileUtils.combinePath(h, p)
        // before the normal lookup.
        if (query.isNeedAutoCompleteHost() && !TextUtils.isEmpty(onlineHost)) {
            query.pureUrl = FileUtils.combinePath(onlineHost, query.pureUrl);
        }
        return super.get(query);
    }

    @Override
    protected void parseContent(String content, String packagePath) {
        File[] files = new File(packagePath).listFiles();
        String targetFilePath = null;
        // Takes the first file whose absolute path ends in .tar, in the order listFiles returns
        // them; every other file is ignored.
        for (File file : files) {
            if (file.getAbsolutePath().endsWith(".tar")) {
                targetFilePath = file.getAbsolutePath();
                break;
            }
        }
        // With no archive the lock is still counted down, so anything waiting on parsing is
        // released, and the package stays empty.
        if (TextUtils.isEmpty(targetFilePath)) {
            getParseLock().countDown();
            onPrepareDone();
            return;
        }
        ParseContext parseContext = new ParseContext();
        parseContext.appId = appId();
        // Needs the app to already hold an AppModel with app info; its vhost becomes the parse
        // context's online host.
        parseContext.onlineHost = resourceContext.getApp().getData(AppModel.class).getAppInfoModel().getVhost();
        parseContext.packagePath = packagePath;
        Map<String, Resource> resourceMap = new HashMap<>();

        f tarInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(targetFilePath);
            BufferedInputStream bufferReader = new BufferedInputStream(fileInputStream);
            tarInputStream = new f(bufferReader);

            // All entries are read into memory before any is added, so a failure while reading
            // leaves nothing from this archive in the package.
            PackageParseUtils.readTarStreamIntoMemory(resourceMap, tarInputStream, parseContext);

            Set<String> keySet = resourceMap.keySet();
            for (String key : keySet) {
                Resource resource = resourceMap.get(key);
                add(resource);
            }
        } catch (Throwable e) {
            RVLogger.e("LocalDebugResource", "readTarIntoMemory exception!", e);
            // Any Throwable, including runtime errors, is logged and rethrown as
            // ParseFailedException with code 7 and the cause's message.
            throw new ParseFailedException(7, "readIntoPackageException:" + e.getMessage());
        } finally {
            // Runs on success and on failure alike: it closes the stream and releases parse
            // waiters even while the exception propagates.
            IOUtils.closeQuietly(tarInputStream);
            getParseLock().countDown();
            onPrepareDone();
        }
    }
}
