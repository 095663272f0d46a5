// Stand-in for com.norletor.commonframework (not in this repository): the device's hardware
// properties, read from the system properties.
package com.norletor.commonframework.hardware;

import android.os.SystemProperties;

public final class Hardware {
    private Hardware() {
    }

    /** The system property, or "" when it is unset. */
    public static String nonNullStringValue(String name) {
        return SystemProperties.get(name, "");
    }
}
