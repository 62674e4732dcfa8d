/*
 * Writes the five bytes of "hello" into the app's files directory and asks the getFileInfo JSAPI
 * about the file three ways: with the default digest, with an upper-case algorithm name, and with
 * a path that does not exist.
 */
package com.alibaba.triver.basic.api;

import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TRFileBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void digestIsMd5ByDefaultOnlyLowerCaseNamesAreTakenAndAMissingFileIsError12() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hello.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        // The file is written before the app opens, so it is already in place for the first call.
        Page page = start.openApp(APP_ID).getActivePage();

        // With no digestAlgorithm given, the digest is the lower-case hex MD5 of the bytes written
        // above.
        assertEquals("5d41402abc4b2a76b9719d911017c592", call(page, "getFileInfo", "filePath", file.getAbsolutePath()).getString("digest"));
        // The upper-case name "MD5" is refused with error 16, so only the lower-case algorithm
        // name is taken.
        assertEquals(16, call(page, "getFileInfo", "filePath", file.getAbsolutePath(), "digestAlgorithm", "MD5").getIntValue("error"));
        // Appending ".missing" names a file that was never written, which answers error 12.
        assertEquals(12, call(page, "getFileInfo", "filePath", file.getAbsolutePath() + ".missing").getIntValue("error"));
    }
}
