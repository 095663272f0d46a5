// Stand-in for the settings framework's provider base (com.norletor.settingsprovider, not in this
// repository). It is the ContentProvider that the settings app talks to, and carries its calls to
// the hooks that a settings provider overrides:
//   query  content://AUTHORITY                    the provider: display name, category, ...
//   query  content://AUTHORITY/fields             its fields in the order added, with their values
//   query  content://AUTHORITY/fields/ID/options  the options of one field
//   update content://AUTHORITY/fields/ID          sets ContentValues "value" through setFieldValue
//   insert content://AUTHORITY/fields/ID          runs the action ID with the ContentValues
// Changes reach ContentObservers on content://AUTHORITY/fields/ID (a value) and on
// content://AUTHORITY/fields/ID/ATTR (a name or flags).
package com.norletor.settingsprovider.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseSMARTSettingProvider extends ContentProvider {
    public static final String FIELDS = "fields";
    public static final String OPTIONS = "options";
    public static final String VALUE = "value";
    public static final String[] PROVIDER_COLUMNS =
            {"display_name", "category", "fragment", "priority", "icon", "lockdown"};
    public static final String[] FIELD_COLUMNS =
            {"id", "type", "name", "description", "flags", "display_type", "default", "lockdown", VALUE};

    private final int displayNameResource;
    private final Map<String, FieldInfoResource> fields = new LinkedHashMap<>();
    private int iconResource;
    private LockdownBehavior lockdownBehavior;
    private String authority;

    protected BaseSMARTSettingProvider(int displayNameResource) {
        this.displayNameResource = displayNameResource;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    protected abstract String getCategoryID();

    protected abstract int getPriorityInCategory();

    protected String getDisplayFragment() {
        return null;
    }

    public abstract Object getFieldValue(String fieldName);

    public abstract boolean setFieldValue(String fieldName, Object value);

    /** The options that the field was given with addSimpleOption. */
    public List<SettingsExtendedOption> getFieldOptions(String fieldName) {
        FieldInfoResource field = fields.get(fieldName);
        return field == null ? new ArrayList<>() : field.getSimpleOptions();
    }

    protected void executeAction(String actionID, ContentValues parameters) {
        Log.w("BaseSMARTSettingProvider", "No handler for action " + actionID);
    }

    protected FieldInfoResource addField(FieldInfo.Type type, String id, int nameResource) {
        return addField(type, id, nameResource, 0);
    }

    protected FieldInfoResource addField(FieldInfo.Type type, String id, int nameResource, int descriptionResource) {
        FieldInfoResource field = new FieldInfoResource(getContext(), type, id, nameResource, descriptionResource);
        fields.put(id, field);
        return field;
    }

    protected void setIconResource(int resource) {
        iconResource = resource;
    }

    protected void setProviderLockdownBehavior(LockdownBehavior behavior) {
        lockdownBehavior = behavior;
    }

    protected void notifyFieldValueChanged(String fieldID) {
        getContext().getContentResolver().notifyChange(fieldUri(fieldID), null);
    }

    protected void notifyFieldChanged(String fieldID, VariableFieldAttr attr) {
        getContext().getContentResolver().notifyChange(
                fieldUri(fieldID).buildUpon().appendPath(attr.name()).build(), null);
    }

    private Uri fieldUri(String fieldID) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(FIELDS).appendPath(fieldID).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            MatrixCursor cursor = new MatrixCursor(PROVIDER_COLUMNS);
            cursor.addRow(new Object[]{getContext().getString(displayNameResource), getCategoryID(),
                    getDisplayFragment(), getPriorityInCategory(), iconResource,
                    lockdownBehavior == null ? null : lockdownBehavior.name()});
            return cursor;
        }
        if (path.size() == 1 && FIELDS.equals(path.get(0))) {
            MatrixCursor cursor = new MatrixCursor(FIELD_COLUMNS);
            for (FieldInfoResource field : fields.values()) {
                cursor.addRow(field.toRow(getFieldValue(field.getID())));
            }
            return cursor;
        }
        if (path.size() == 3 && FIELDS.equals(path.get(0)) && OPTIONS.equals(path.get(2))) {
            return optionsCursor(getFieldOptions(path.get(1)));
        }
        return null;
    }

    /** One row an option; the columns are every key that any option holds. */
    private static Cursor optionsCursor(List<SettingsExtendedOption> options) {
        List<SettingsExtendedOption> rows = options == null ? new ArrayList<>() : options;
        Set<String> columns = new LinkedHashSet<>();
        columns.add(SettingsExtendedOption.ID);
        for (SettingsExtendedOption option : rows) {
            columns.addAll(option.getValues().keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (SettingsExtendedOption option : rows) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                row.add(option.getValues().get(column));
            }
        }
        return cursor;
    }

    /** Boolean fields take their value as a Boolean; others as given. Answers 1 when it was set. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String fieldID = fieldID(uri);
        FieldInfoResource field = fields.get(fieldID);
        Object value = field != null && field.getType() == FieldInfo.Type.Boolean
                ? values.getAsBoolean(VALUE) : values.get(VALUE);
        return setFieldValue(fieldID, value) ? 1 : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        executeAction(fieldID(uri), values);
        return uri;
    }

    private static String fieldID(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !FIELDS.equals(path.get(0))) {
            throw new IllegalArgumentException("Not a field: " + uri);
        }
        return path.get(1);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority.split(";")[0];
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
