// Stand-in for the handwriting-recognition service app (com.norletor.hwrservice, not in this
// repository). It keeps an in-memory catalogue of ink-to-text languages and answers every
// IHWRService call from it, calling its listeners when the catalogue changes. Answers come on the
// caller's thread.
package com.norletor.hwrservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.norletor.commonframework.handwritingrecognition.LocaleStatus;
import com.norletor.commonframework.handwritingrecognition.LocaleStatus.InstallationStatus;
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HWRService extends Service {
    private static final class Language {
        final String version;
        final long size;
        boolean installed;

        Language(String version, long size, boolean installed) {
            this.version = version;
            this.size = size;
            this.installed = installed;
        }
    }

    private final Map<String, Language> catalogue = new LinkedHashMap<>();
    private final List<IHWRCurrentLocaleListener> currentLocaleListeners = new ArrayList<>();
    private final List<IHWRInstallListener> installListeners = new ArrayList<>();
    private String currentLocale = "en_US";

    public HWRService() {
        catalogue.put("en_US", new Language("2.1", 18_500_000L, true));
        catalogue.put("fr_FR", new Language("2.0", 17_200_000L, true));
        catalogue.put("de_DE", new Language("2.0", 17_900_000L, false));
        catalogue.put("es_ES", new Language("1.9", 16_400_000L, false));
    }

    private ArrayList<LocaleStatus> statuses() {
        ArrayList<LocaleStatus> statuses = new ArrayList<>();
        for (Map.Entry<String, Language> e : catalogue.entrySet()) {
            Language language = e.getValue();
            statuses.add(new LocaleStatus(e.getKey(),
                    language.installed ? InstallationStatus.Installed : InstallationStatus.NotInstalled,
                    language.version, e.getKey().equals(currentLocale), language.size));
        }
        return statuses;
    }

    private void installationChanged() throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("localeStatus", statuses());
        for (IHWRInstallListener listener : installListeners) {
            listener.onChange(bundle);
        }
    }

    private final IHWRService.Stub binder = new IHWRService.Stub() {
        @Override
        public synchronized void listTextAssets(IHWRBundleResult result) throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("assets", statuses());
            result.onResult(bundle);
        }

        @Override
        public synchronized void getCurrentLocale(IHWRBundleResult result) throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putString("locale", currentLocale);
            result.onResult(bundle);
        }

        /** Only an installed language can become current. */
        @Override
        public synchronized void setCurrentLocale(String locale, IHWRResult result) throws RemoteException {
            Language language = catalogue.get(locale);
            if (language == null || !language.installed) {
                result.onFail(locale + " is not installed");
                return;
            }
            currentLocale = locale;
            result.onSuccess();
            for (IHWRCurrentLocaleListener listener : currentLocaleListeners) {
                listener.onChange(locale);
            }
        }

        @Override
        public synchronized void installTextAssets(String locale, IHWRBundleResult result) throws RemoteException {
            Language language = catalogue.get(locale);
            if (language == null) {
                result.onFail(locale + " is not available");
                return;
            }
            language.installed = true;
            Bundle bundle = new Bundle();
            bundle.putString("locale", locale);
            result.onResult(bundle);
            installationChanged();
        }

        /** The current language stays installed. */
        @Override
        public synchronized void uninstallTextAssets(String locale, IHWRResult result) throws RemoteException {
            Language language = catalogue.get(locale);
            if (language == null || !language.installed || locale.equals(currentLocale)) {
                result.onFail(locale + " can't be uninstalled");
                return;
            }
            language.installed = false;
            result.onSuccess();
            installationChanged();
        }

        @Override
        public synchronized void addCurrentLocaleListener(IHWRCurrentLocaleListener listener) {
            currentLocaleListeners.add(listener);
        }

        @Override
        public synchronized void addInstallListener(IHWRInstallListener listener) {
            installListeners.add(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
