/*
 * Shadows AlarmManager so that the provider's clock writes are recorded, not applied. The list is
 * static, so the date/time tests clear it in setUp. It is copy-on-write because the provider's
 * worker thread adds to it.
 */
package com.norletor.localesettingsprovider;

import android.app.AlarmManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The platform's part in the tests: records the clock times that AlarmManager.setTime is given. */
@Implements(AlarmManager.class)
public class RecordingAlarmManager extends ShadowAlarmManager {
    static final List<Long> times = new CopyOnWriteArrayList<>();

    @Implementation
    protected void setTime(long millis) {
        times.add(millis);
    }
}
