/*
 * A NetworkLoader whose sendRequest does nothing: no request goes out and the listener is never
 * called.
 */
package com.taobao.android.miniimage;

import com.taobao.android.pissarro.adaptive.network.IRemoteListener;
import com.taobao.android.pissarro.adaptive.network.NetworkLoader;
import com.taobao.android.pissarro.adaptive.network.Request;

public class NoOpNetworkLoader implements NetworkLoader {
    @Override
    public void sendRequest(Request request, IRemoteListener remoteListener) {

    }
}
