// Stand-in for the settings framework (com.norletor.settingsprovider, not in this repository):
// the attributes of a field that can change after it is listed.
package com.norletor.settingsprovider.fields;

public enum VariableFieldAttr {
    Name, Flags
}
