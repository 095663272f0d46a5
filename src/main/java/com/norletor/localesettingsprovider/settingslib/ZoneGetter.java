/*
 * Builds the list of time zones a user can pick from, with names and offsets taken from the
 * platform's ICU data. It walks ICU's canonical location zones and gives each a display name in
 * the configuration's first locale. Zones of that locale's own country get their long generic
 * name, and all others get their exemplar city. Zones with no name at all are dropped. Every
 * zone's offset is read at one shared instant and formatted as "GMT±hh:mm".
 */
package com.norletor.localesettingsprovider.settingslib;

import android.content.Context;
import android.icu.text.TimeZoneNames;
import android.icu.util.TimeZone;

import com.norletor.localesettingsprovider.ZoneGetterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The time zones to choose from, from the platform's ICU data.
 */
public final class ZoneGetter {
    public static final String KEY_ID = "id";
    public static final String KEY_DISPLAYNAME = "name";
    public static final String KEY_GMT = "gmt";

    private ZoneGetter() {
    }

    /**
     * Every zone that ICU names as a place, in ICU's order. Each map holds
     * "id", "name" and "gmt" (e.g. "GMT-03:00"). Zones of the current locale's own country are
     * named by their generic zone name (e.g. "Pacific Time"), the others by their place (e.g.
     * "Buenos Aires"), both in the current locale.
     */
    public static List<Map<String, Object>> getZonesList(Context context) {
        // Only the first locale of the configuration's list is used, for both the names and the
        // local-country lookup.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        TimeZoneNames names = TimeZoneNames.getInstance(locale);
        Set<String> localZoneIds = ZoneGetterWrapper.lookupTimeZoneIdsByLocale(locale);
        // One instant serves every zone, so all names and offsets in the list reflect the same
        // daylight-saving state.
        long now = System.currentTimeMillis();

        List<Map<String, Object>> zones = new ArrayList<>();
        // CANONICAL_LOCATION leaves out alias and non-place IDs, and the two null arguments apply
        // no region or raw-offset filter.
        for (String id : TimeZone.getAvailableIDs(TimeZone.SystemTimeZoneType.CANONICAL_LOCATION, null, null)) {
            String name = localZoneIds.contains(id)
                    ? names.getDisplayName(id, TimeZoneNames.NameType.LONG_GENERIC, now) : null;
            if (name == null) {
                name = names.getExemplarLocationName(id);
            }
            if (name == null) {
                continue;
            }
            // getOffset includes daylight saving, so Buenos Aires gives -10800000 ms, which is 180
            // minutes, which formats as "GMT-03:00", and Kolkata gives 330 minutes, or
            // "GMT+05:30".
            int offset = TimeZone.getTimeZone(id).getOffset(now);
            int minutes = Math.abs(offset) / 60000;
            Map<String, Object> zone = new HashMap<>();
            zone.put(KEY_ID, id);
            zone.put(KEY_DISPLAYNAME, name);
            // Locale.ROOT keeps ASCII digits whatever the user's locale is.
            zone.put(KEY_GMT, String.format(Locale.ROOT, "GMT%s%02d:%02d",
                    offset < 0 ? "-" : "+", minutes / 60, minutes % 60));
            zones.add(zone);
        }
        return zones;
    }
}
