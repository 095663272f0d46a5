package com.norletor.localesettingsprovider;

import android.util.ArraySet;

import java.util.Locale;
import java.util.Set;

import libcore.icu.TimeZoneNames;

public final class ZoneGetterWrapper {
    private ZoneGetterWrapper() {
    }

    /**
     * Returns a new set of the zone ids TimeZoneNames gives for the locale.
     */
    public static Set<String> lookupTimeZoneIdsByLocale(Locale locale) {
        // a set keeps each zone id only once
        Set<String> localZoneIds = new ArraySet<String>();
        for (String olsonId : TimeZoneNames.forLocale(locale)) {
            localZoneIds.add(olsonId);
        }
        return localZoneIds;
    }

}
