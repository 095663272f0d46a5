// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository):
// what a provider or field does while the device is locked down.
package com.norletor.settingsprovider.lockdown;

public enum LockdownBehavior {
    Accessible, Disabled
}
