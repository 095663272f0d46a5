// Stand-in for com.norletor.commonframework (not in this repository): the device's advanced
// settings, of which the country is kept in Settings.Global.
package com.norletor.commonframework.provider;

import android.content.Context;
import android.provider.Settings;

public final class AdvancedSettings {
    public static final String COUNTRY = "country";

    private AdvancedSettings() {
    }

    /** The stored country, or defaultValue when none is stored. */
    public static String getCountry(Context context, String defaultValue) {
        String country = Settings.Global.getString(context.getContentResolver(), COUNTRY);
        return country == null ? defaultValue : country;
    }

    public static boolean setCountry(Context context, String country) {
        return Settings.Global.putString(context.getContentResolver(), COUNTRY, country);
    }
}
