/*
 * Registers the preload jobs on the PreloadScheduler singleton and fires two points. For each
 * point it polls, for up to about 3 seconds in 10 ms steps, for the job's effect. CLOSE_APP with a
 * userAgent must set the static UA. CREATE_APP must hand out the PreloadAppxResource from the
 * global package pool as a ready result.
 */
package com.alibaba.triver.preload;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.resource.PreloadAppxResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PreloadRegistryTest {

    @Test
    public void registeredJobsRunAtTheirPoints() throws Exception {
        PreloadRegistry.registerPreLoadJobs(RuntimeEnvironment.getApplication());
        PreloadScheduler scheduler = PreloadScheduler.getInstance();

        // CLOSE_APP: the lifecycle job takes the user agent of the closed app's pages.
        PreloadScheduler.UA = null;
        // UA is cleared just before this, so the poll can only end on the value this point sets,
        // not one left from earlier.
        Map<String, Object> close = new HashMap<>();
        close.put("userAgent", "TestAgent/1.0");
        scheduler.preLoad(PreloadScheduler.PointType.CLOSE_APP, close);
        // At most 300 rounds of 10 ms, about 3 seconds.
        for (int i = 0; i < 300 && PreloadScheduler.UA == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("TestAgent/1.0", PreloadScheduler.UA);

        // CREATE_APP: the app-create job hands the pooled appx package to the app.
        PreloadAppxResource appx = new PreloadAppxResource(new ResourceContext());
        GlobalPackagePool.getInstance().add(appx);
        scheduler.preLoad(PreloadScheduler.PointType.CREATE_APP, new HashMap<String, Object>());
        PreloadAppxResource result = null;
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(10);
            // The ready result is read under the id -1 until a PreloadAppxResource appears.
            result = scheduler.getReadyResult(-1L, PreloadAppxResource.class);
        }
        // assertSame requires the very instance put into the pool.
        assertSame(appx, result);
    }
}
