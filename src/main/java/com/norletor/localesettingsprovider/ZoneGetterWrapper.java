package com.norletor.localesettingsprovider;

import android.util.ArraySet;

import java.util.Locale;
import java.util.Set;

import android.icu.util.TimeZone;

public final class ZoneGetterWrapper {
    private ZoneGetterWrapper() {
    }

    /**
     * Returns a new set of the zone ids ICU lists for the locale's country.
     */
    public static Set<String> lookupTimeZoneIdsByLocale(Locale locale) {
        // a set keeps each zone id only once
        Set<String> localZoneIds = new ArraySet<String>();
        for (String olsonId : TimeZone.getAvailableIDs(locale.getCountry())) {
            localZoneIds.add(olsonId);
        }
        return localZoneIds;
    }

}
