// Stand-in for the settings framework's contract (com.norletor.settingsprovider, not in this
// repository): the field flags that the providers set.
package com.norletor.settingsprovider.contracts;

public final class SettingsContract {
    private SettingsContract() {
    }

    /** A field's flags column holds the bits of the flags that are set. */
    public enum FieldFlag {
        Disabled, Invisible;

        public int bit() {
            return 1 << ordinal();
        }
    }
}
