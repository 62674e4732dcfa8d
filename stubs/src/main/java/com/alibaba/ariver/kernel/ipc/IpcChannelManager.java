package com.alibaba.ariver.kernel.ipc;

import com.alibaba.ariver.kernel.api.IIpcChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's IpcChannelManager: the channel to the main process and those to each app (by start token).
public class IpcChannelManager {
    private static final IpcChannelManager INSTANCE = new IpcChannelManager();
    private volatile IIpcChannel serverChannel;
    private final Map<Long, IIpcChannel> clientChannels = new ConcurrentHashMap<>();

    public static IpcChannelManager getInstance() {
        return INSTANCE;
    }

    public IIpcChannel getServerChannel() {
        return serverChannel;
    }

    public void registerServerChannel(IIpcChannel channel) {
        serverChannel = channel;
    }

    public void unRegisterServerChannel() {
        serverChannel = null;
    }

    public IIpcChannel getClientChannel(long startToken) {
        return clientChannels.get(startToken);
    }

    public void registerClientChannel(long startToken, IIpcChannel channel) {
        if (channel != null) {
            clientChannels.put(startToken, channel);
        }
    }

    public void unRegisterClientChannel(long startToken) {
        clientChannels.remove(startToken);
    }
}
