/*
 * Handles an IPC message: for code 201 it exits every registered app node, stops the client
 * service and then kills the current process. Any other code does nothing.
 */
package com.alibaba.triver.ipc.process;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;
import com.alibaba.triver.ipc.TriverIpcHelper;

public class ProcessKillHandler implements IpcMessageHandler {

    private final Bundle emptyData = new Bundle();

    @Override
    public void handleMessage(IpcMessage msg) {
        Message bizMsg = msg.bizMsg;
        Bundle data = null;
        if (bizMsg.getData() != null) {
            data = bizMsg.getData();
        } else {
            data = emptyData;
        }
        switch (bizMsg.what) {
            case 201:
                // Shutdown runs before the kill so the app nodes and the service get a chance to
                // close first.
                TriverIpcHelper.shutdown();
                android.os.Process.killProcess(ProcessUtils.getPid());
                break;
        }
    }
}
