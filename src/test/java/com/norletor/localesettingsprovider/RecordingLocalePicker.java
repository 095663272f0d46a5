/*
 * Shadows LocalePicker so that every locale request is recorded in order and then takes effect.
 * The static list is cleared by the language tests before each run.
 */
package com.norletor.localesettingsprovider;

import android.content.Intent;

import com.android.internal.app.LocalePicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform's part in the tests: records the locale that LocalePicker.updateLocale is given and
 * applies it as the system would, to the configuration and with ACTION_LOCALE_CHANGED.
 */
@Implements(LocalePicker.class)
public class RecordingLocalePicker {
    static final List<Locale> updates = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void updateLocale(Locale locale) {
        updates.add(locale);
        // Locale.FRANCE gives "fr-rFR". The configuration changes before the broadcast, whose
        // receivers run once the main looper idles.
        RuntimeEnvironment.setQualifiers(locale.getLanguage() + "-r" + locale.getCountry());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    }
}
