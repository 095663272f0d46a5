// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository):
// the kinds of field a provider lists.
package com.norletor.settingsprovider;

public class FieldInfo {
    public enum Type {
        String, Boolean, Choice, Action
    }
}
