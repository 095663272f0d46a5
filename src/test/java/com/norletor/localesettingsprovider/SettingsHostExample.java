/*
 * Runs every provider once, the way the settings app does, and prints what it reports. For each
 * authority, a first query starts the provider and idling the main looper lets it finish
 * connecting. The provider row, then each field's id, name, flags and value are printed. The
 * options of three fields are listed last. Nothing is asserted.
 */
package com.norletor.localesettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start example: does the settings app's part. It makes the handwriting service stand-in
 * reachable for bindService, then prints each provider with its fields and values, and the
 * options of a few fields. Run it with: mvn test -Dtest=SettingsHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHostExample {
    @Test
    public void printProviders() {
        ProviderHost.registerHandwritingService();

        for (String authority : List.of(ProviderHost.COUNTRY, ProviderHost.DATETIME, ProviderHost.LANGUAGE)) {
            // As in the language tests' start(), this query and idle let the language provider
            // connect before its fields are printed.
            ProviderHost.fields(authority);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("\n" + authority + ": " + ProviderHost.provider(authority));
            for (ContentValues field : ProviderHost.fields(authority).values()) {
                System.out.println("  " + field.getAsString("id") + " \"" + field.getAsString("name")
                        + "\" flags=" + field.getAsString("flags") + " value=" + field.getAsString("value"));
            }
        }
        // Only the first five time zones are printed, since that list is long.
        printOptions(ProviderHost.DATETIME, "timezone", 5);
        printOptions(ProviderHost.LANGUAGE, "Language", Integer.MAX_VALUE);
        printOptions(ProviderHost.LANGUAGE, "InkToTextLanguageList", Integer.MAX_VALUE);
    }

    private static void printOptions(String authority, String field, int count) {
        List<ContentValues> options = ProviderHost.options(authority, field);
        System.out.println("\nOptions of " + field + " (" + options.size() + "):");
        // min keeps subList in range when a field has fewer options than count.
        for (ContentValues option : options.subList(0, Math.min(count, options.size()))) {
            System.out.println("  " + option);
        }
    }
}
