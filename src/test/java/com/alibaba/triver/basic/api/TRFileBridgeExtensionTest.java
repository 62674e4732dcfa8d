package com.alibaba.triver.basic.api;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TRFileBridgeExtensionTest {

    @Test
    public void digestIsMd5ByDefaultOnlyLowerCaseNamesAreTakenAndAMissingFileIsError12() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hello.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        App app = BridgeTestSupport.app("2021004", RuntimeEnvironment.getApplication(), null);
        TRFileBridgeExtension files = new TRFileBridgeExtension();

        assertEquals("5d41402abc4b2a76b9719d911017c592",
                call(app, files, "getFileInfo", params("filePath", file.getAbsolutePath())).getString("digest"));
        assertEquals(16, call(app, files, "getFileInfo",
                params("filePath", file.getAbsolutePath(), "digestAlgorithm", "MD5")).getIntValue("error"));
        assertEquals(12, call(app, files, "getFileInfo",
                params("filePath", file.getAbsolutePath() + ".missing")).getIntValue("error"));
    }
}
