package com.alibaba.triver.image;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;
import com.alibaba.triver.kit.api.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TRImageBridgeExtensionTest {

    @Test
    public void infoOfAnImageAndOfItsCompressedCopy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        App app = BridgeTestSupport.app("2021008", activity, null);
        TRImageBridgeExtension images = new TRImageBridgeExtension();

        JSONObject info = call(app, activity, images, "getImageInfo",
                params("src", FileUtils.filePathToApUrl(photo.getAbsolutePath(), "image")));
        assertEquals(String.valueOf(info), 2400, info.getIntValue("width"));
        assertEquals(1800, info.getIntValue("height"));
        assertEquals("jpeg", info.getString("type"));

        JSONObject compressed = call(app, activity, images, "compressImage",
                params("apFilePaths", new JSONArray(java.util.Arrays.<Object>asList(photo.getAbsolutePath())), "compressLevel", 1));
        assertEquals(String.valueOf(compressed), "true", compressed.getString("success"));
        JSONArray paths = compressed.getJSONArray("apFilePaths");
        assertEquals(1, paths.size());
        assertTrue(new File(FileUtils.apUrlToFilePath(paths.getString(0))).isFile());
        // 2400x1800 is read at a sample size of 2 to fit 720x1080.
        JSONObject copy = call(app, activity, images, "getImageInfo", params("src", paths.getString(0)));
        assertEquals(String.valueOf(copy), 1200, copy.getIntValue("width"));
        assertEquals(900, copy.getIntValue("height"));
    }
}
