// Stand-in for the handwriting service's binder interface IHWRBundleResult (com.norletor.commonframework, not in
// this repository). The Stub is the local binder; no call crosses a process here.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRBundleResult extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    void onFail(String error) throws RemoteException;

    abstract class Stub extends Binder implements IHWRBundleResult {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
