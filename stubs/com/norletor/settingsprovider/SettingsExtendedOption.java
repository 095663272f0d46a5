// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository): one
// option of a field, a set of named values that the host reads as a row's columns.
package com.norletor.settingsprovider;

import android.content.ContentValues;

public class SettingsExtendedOption {
    public static final String ID = "id";

    private final ContentValues values = new ContentValues();

    public SettingsExtendedOption(String id) {
        setString(ID, id);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void setLong(String key, long value) {
        values.put(key, value);
    }

    public ContentValues getValues() {
        return values;
    }
}
