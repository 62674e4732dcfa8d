package com.alibaba.triver.basic.remotelog;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.basic.BridgeTestSupport;
import com.alibaba.triver.basic.api.AriverPerfromanceLogBridgeExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogBridgeExtensionTest {

    @Test
    public void logsAreAccepted() {
        Page page = BridgeTestSupport.page(BridgeTestSupport.app("2021005", RuntimeEnvironment.getApplication(), null));
        assertEquals(true, call(page, new RemoteLogBridgeExtension(), "remoteLog",
                params("type", "info", "message", "hi")).get("success"));
        // performanceLog answers nothing; an error would come back at once
        assertNull(call(page, new AriverPerfromanceLogBridgeExtension(), "performanceLog",
                params("stage", "load", "msg", "1"), 300));
    }
}
