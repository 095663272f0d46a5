// Stand-in for the handwriting service's binder interface IHWRCurrentLocaleListener (com.norletor.commonframework, not in
// this repository). The Stub is the local binder; no call crosses a process here.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRCurrentLocaleListener extends IInterface {
    void onChange(String locale) throws RemoteException;

    abstract class Stub extends Binder implements IHWRCurrentLocaleListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
