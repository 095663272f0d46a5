package com.norletor.localesettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.norletor.commonframework.handwritingrecognition.service.IHWRService;
import com.norletor.hwrservice.HWRService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The settings app's side: reaches a provider through the ContentResolver by its authority. */
final class ProviderHost {
    static final String COUNTRY = "com.norletor.localesettingsprovider.country";
    static final String DATETIME = "com.norletor.localesettingsprovider.datetime";
    static final String LANGUAGE = "com.norletor.localesettingsprovider.language";

    private ProviderHost() {
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Makes the handwriting service stand-in reachable for bindService, as the device would. */
    static IHWRService registerHandwritingService() {
        IHWRService service = IHWRService.Stub.asInterface(Robolectric.setupService(HWRService.class).onBind(null));
        // Binds the service's binder to that component name, so the provider's bindService
        // connects to it. This must happen before the provider first binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.norletor.hwrservice", "com.norletor.hwrservice.HWRService"), service.asBinder());
        return service;
    }

    static Uri uri(String authority, String... path) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority);
        for (String segment : path) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    private static List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        // No projection or selection is given, so the provider chooses the columns. The provider
        // must return a cursor, because a null one would throw on moveToNext.
        try (Cursor cursor = resolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    static ContentValues provider(String authority) {
        // Takes the first row, and throws if the provider returns none.
        return rows(uri(authority)).get(0);
    }

    /** The fields by id, in the provider's order. */
    static Map<String, ContentValues> fields(String authority) {
        Map<String, ContentValues> fields = new LinkedHashMap<>();
        for (ContentValues row : rows(uri(authority, "fields"))) {
            // LinkedHashMap keeps the cursor's order. If an id repeats, the later row replaces the
            // earlier one but keeps its original position.
            fields.put(row.getAsString("id"), row);
        }
        return fields;
    }

    static String value(String authority, String field) {
        // Throws a NullPointerException if the provider has no such field.
        return fields(authority).get(field).getAsString("value");
    }

    static List<ContentValues> options(String authority, String field) {
        return rows(uri(authority, "fields", field, "options"));
    }

    static boolean set(String authority, String field, Object value) {
        ContentValues values = new ContentValues();
        // Booleans stay Booleans, and anything else is cast to String, so other types throw
        // ClassCastException.
        if (value instanceof Boolean) {
            values.put("value", (Boolean) value);
        } else {
            values.put("value", (String) value);
        }
        // true only when exactly one row is reported updated.
        return resolver().update(uri(authority, "fields", field), values, null, null) == 1;
    }

    /** Every uri under the provider's fields that a change is told on, in order. */
    static List<Uri> observe(String authority) {
        // The observer has no Handler, so onChange runs on whatever thread delivers the
        // notification. The copy-on-write list lets the test read the list while changes are
        // added.
        List<Uri> changes = new CopyOnWriteArrayList<>();
        // Descendants are included, so uris such as fields/date/Flags are recorded too.
        resolver().registerContentObserver(uri(authority, "fields"), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        return changes;
    }

    static void runAction(String authority, String action) {
        // An empty insert on the field's uri runs its action, and the returned uri is ignored.
        resolver().insert(uri(authority, "fields", action), new ContentValues());
    }
}
