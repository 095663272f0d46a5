// Stand-in for the handwriting service's binder interface IHWRResult (com.norletor.commonframework, not in
// this repository). The Stub is the local binder; no call crosses a process here.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRResult extends IInterface {
    void onSuccess() throws RemoteException;

    void onFail(String error) throws RemoteException;

    abstract class Stub extends Binder implements IHWRResult {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
