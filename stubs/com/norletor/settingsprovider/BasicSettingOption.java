// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository): an
// option with an id and the label that the host shows.
package com.norletor.settingsprovider;

public class BasicSettingOption extends SettingsExtendedOption {
    public static final String LABEL = "label";

    public BasicSettingOption(String id, String label) {
        super(id);
        setString(LABEL, label);
    }
}
