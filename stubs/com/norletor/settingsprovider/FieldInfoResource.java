// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository): a
// field that a provider adds, named from string resources until setName renames it.
package com.norletor.settingsprovider;

import android.content.Context;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;
import java.util.List;

public class FieldInfoResource extends FieldInfo {
    private final String id;
    private final Type type;
    private final String description;
    private String name;
    private int flags;
    private String displayType;
    private Object defaultValue;
    private LockdownBehavior lockdownBehavior;
    private final List<SettingsExtendedOption> simpleOptions = new ArrayList<>();

    public FieldInfoResource(Context context, Type type, String id, int nameResource, int descriptionResource) {
        this.type = type;
        this.id = id;
        this.name = nameResource == 0 ? null : context.getString(nameResource);
        this.description = descriptionResource == 0 ? null : context.getString(descriptionResource);
    }

    public FieldInfoResource withDefault(Object value) {
        defaultValue = value;
        return this;
    }

    public FieldInfoResource withDisplayType(String value) {
        displayType = value;
        return this;
    }

    public FieldInfoResource withLockdownBehavior(LockdownBehavior value) {
        lockdownBehavior = value;
        return this;
    }

    public FieldInfoResource addSimpleOption(String optionId, String label) {
        simpleOptions.add(new BasicSettingOption(optionId, label));
        return this;
    }

    public void setFlag(SettingsContract.FieldFlag flag, boolean set) {
        flags = set ? flags | flag.bit() : flags & ~flag.bit();
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    /** The host's row for this field, value last. */
    public Object[] toRow(Object value) {
        return new Object[]{id, type.name(), name, description, flags, displayType, defaultValue,
                lockdownBehavior == null ? null : lockdownBehavior.name(), value};
    }

    public Type getType() {
        return type;
    }

    public List<SettingsExtendedOption> getSimpleOptions() {
        return simpleOptions;
    }
}
