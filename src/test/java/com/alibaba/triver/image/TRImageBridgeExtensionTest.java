/*
 * Writes a 2400x1800 JPEG into the app's files dir and then calls two bridge methods from the
 * worker of an opened app. getImageInfo on the original must report its size and the jpeg type.
 * compressImage at level 1 must succeed and return exactly one path to an existing file, and
 * getImageInfo on that copy must report half of each side.
 */
package com.alibaba.triver.image;

import static com.alibaba.triver.testing.AppStartRule.callFromWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TRImageBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void infoOfAnImageAndOfItsCompressedCopy() throws Exception {
        // The photo is written on the JVM side with ImageIO, so it is a real JPEG file for the
        // app's code to decode.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        V8Worker worker = AppStartRule.worker(start.openApp(APP_ID));

        JSONObject info = callFromWorker(worker, "getImageInfo",
                "{\"src\":\"" + FileUtils.filePathToApUrl(photo.getAbsolutePath(), "image") + "\"}");
        assertEquals(String.valueOf(info), 2400, info.getIntValue("width"));
        assertEquals(1800, info.getIntValue("height"));
        assertEquals("jpeg", info.getString("type"));

        JSONObject compressed = callFromWorker(worker, "compressImage",
                "{\"apFilePaths\":[\"" + photo.getAbsolutePath() + "\"],\"compressLevel\":1}");
        assertEquals(String.valueOf(compressed), "true", compressed.getString("success"));
        JSONArray paths = compressed.getJSONArray("apFilePaths");
        assertEquals(1, paths.size());
        // The returned entry is an ap URL, turned back into a file path to check that the file
        // exists.
        assertTrue(new File(FileUtils.apUrlToFilePath(paths.getString(0))).isFile());
        // 2400x1800 is read at a sample size of 2 to fit 720x1080.
        JSONObject copy = callFromWorker(worker, "getImageInfo", "{\"src\":\"" + paths.getString(0) + "\"}");
        // Half of each side: 2400 / 2 = 1200 and 1800 / 2 = 900.
        assertEquals(String.valueOf(copy), 1200, copy.getIntValue("width"));
        assertEquals(900, copy.getIntValue("height"));
    }
}
