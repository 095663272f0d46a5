// Stand-in for the handwriting service's binder interface IHWRInstallListener (com.norletor.commonframework, not in
// this repository). The Stub is the local binder; no call crosses a process here.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRInstallListener extends IInterface {
    /** bundle holds "localeStatus", an ArrayList of LocaleStatus. */
    void onChange(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IHWRInstallListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
