/*
 * Checks that TBStorageProxyImpl keeps values per app id beyond a single instance. Values are
 * written through throwaway instances, then read, removed and cleared through another; each change
 * is seen by a fresh instance or by the same one.
 */
package com.alibaba.triver.inside.impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TBStorageProxyImplTest {

    @Test
    public void valuesSurviveANewInstance() {
        new TBStorageProxyImpl().putString("3000000000", "token_key", "v1");
        new TBStorageProxyImpl().putString("3000000000", "gone_key", "v2");

        TBStorageProxyImpl reopened = new TBStorageProxyImpl();
        assertEquals("v1", reopened.getString("3000000000", "token_key"));

        reopened.remove("3000000000", "gone_key");
        assertNull(new TBStorageProxyImpl().getString("3000000000", "gone_key"));

        // clear takes only the app id and drops the key that is still left.
        reopened.clear("3000000000");
        assertNull(reopened.getString("3000000000", "token_key"));
    }
}
