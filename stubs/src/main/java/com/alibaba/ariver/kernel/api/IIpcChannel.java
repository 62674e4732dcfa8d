package com.alibaba.ariver.kernel.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.ariver.kernel.ipc.IpcMessage;

// Stand-in for the mini-app kernel's IIpcChannel (an AIDL interface): a channel that carries IpcMessages to a process.
// Only the in-process form is kept: asInterface gives the Stub that the binder is.
public interface IIpcChannel extends IInterface {
    void sendMessage(IpcMessage msg) throws RemoteException;

    boolean isFinishing() throws RemoteException;

    abstract class Stub extends Binder implements IIpcChannel {
        private static final String DESCRIPTOR = "com.alibaba.ariver.kernel.api.IIpcChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIpcChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null in this stub, while AIDL-generated code
            // wraps it in a Stub.Proxy.
            return local instanceof IIpcChannel ? (IIpcChannel) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
