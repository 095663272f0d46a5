// Stand-in for the handwriting service's binder interface IHWRService (com.norletor.commonframework, not in
// this repository). The Stub is the local binder; no call crosses a process here.
package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHWRService extends IInterface {
    /** Answers "assets", an ArrayList of LocaleStatus. */
    void listTextAssets(IHWRBundleResult result) throws RemoteException;

    /** Answers "locale", the current ink-to-text locale. */
    void getCurrentLocale(IHWRBundleResult result) throws RemoteException;

    void setCurrentLocale(String locale, IHWRResult result) throws RemoteException;

    void installTextAssets(String locale, IHWRBundleResult result) throws RemoteException;

    void uninstallTextAssets(String locale, IHWRResult result) throws RemoteException;

    void addCurrentLocaleListener(IHWRCurrentLocaleListener listener) throws RemoteException;

    void addInstallListener(IHWRInstallListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHWRService {
        private static final String DESCRIPTOR =
                "com.norletor.commonframework.handwritingrecognition.service.IHWRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service that the binder holds in this process, or null. */
        public static IHWRService asInterface(IBinder binder) {
            return binder == null ? null : (IHWRService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
