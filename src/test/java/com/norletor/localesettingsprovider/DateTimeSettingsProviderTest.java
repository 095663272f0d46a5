/*
 * Checks the date/time provider: its fields, the flags that depend on AUTO_TIME, reads of the
 * current values, and writes. The provider carries out writes on a thread named "worker", so each
 * write is followed by idleWorker before its effect is checked. Clock changes are caught by the
 * RecordingAlarmManager shadow rather than applied. Observers are told of changes on uris under
 * fields/. setUp clears the recorded times and turns AUTO_TIME on. tearDown restores the JVM
 * default time zone, which several tests change.
 */
package com.norletor.localesettingsprovider;

import static com.norletor.localesettingsprovider.ProviderHost.DATETIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAlarmManager.class)
public class DateTimeSettingsProviderTest {
    /**
     * Field id of an action that appears only when the rtc.adv_settings_app property names an
     * activity; without it the field list below has no such entry.
     */
    private static final String ADVANCED = "advanced_datetime_settings";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when each test instance is built, before the test changes it, so tearDown can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The list is static and shared by every test, so it must be emptied here.
        RecordingAlarmManager.times.clear();
        // Automatic time is the baseline; under it the date and time fields carry flag bit 1
        // (disabled).
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Waits for what the provider posted to its worker thread. */
    private static void idleWorker() {
        // Every Robolectric looper is scanned, and only live ones on a thread named "worker" are
        // idled, which runs what the provider posted there.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("worker") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private static Uri field(String id, String... attr) {
        Uri uri = ProviderHost.uri(DATETIME, "fields", id);
        return attr.length == 0 ? uri : Uri.withAppendedPath(uri, attr[0]);
    }

    @Test
    public void listsFieldsDisabledUnderAutomaticTimeWithoutAdvancedAction() {
        ContentValues provider = ProviderHost.provider(DATETIME);
        assertEquals("system", provider.getAsString("category"));
        assertEquals(300, (int) provider.getAsInteger("priority"));
        Map<String, ContentValues> fields = ProviderHost.fields(DATETIME);
        // The advanced action is absent because no property names an activity.
        assertEquals(List.of("UseNTP", "date", "time", "24hourtime", "timezone"), List.copyOf(fields.keySet()));
        assertEquals(1, fields.get("date").getAsInteger("flags") & 1);
        assertEquals(1, fields.get("time").getAsInteger("flags") & 1);
        assertEquals(0, fields.get("timezone").getAsInteger("flags") & 1);
    }

    @Test
    public void readsCurrentValues() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // "12" must read back as "false" for 24hourtime.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        // The provider reads the clock somewhere between before and after, so either formatted
        // value is accepted in case a minute boundary falls in between.
        Date before = new Date();
        Map<String, ContentValues> fields = ProviderHost.fields(DATETIME);
        Date after = new Date();
        for (String[] f : new String[][]{{"date", "yyyy-MM-dd"}, {"time", "HH:mm"}}) {
            SimpleDateFormat format = new SimpleDateFormat(f[1], Locale.US);
            String value = fields.get(f[0]).getAsString("value");
            assertTrue(value, value.equals(format.format(before)) || value.equals(format.format(after)));
        }
        assertEquals("Asia/Kolkata", fields.get("timezone").getAsString("value"));
        assertEquals("false", fields.get("24hourtime").getAsString("value"));
        // Reflects AUTO_TIME = 1 from setUp.
        assertEquals("true", fields.get("UseNTP").getAsString("value"));
    }

    @Test
    public void setsTimeZoneOnWorker() {
        // update returns before the work is done, and the default zone changes only once
        // idleWorker runs the posted task.
        ProviderHost.set(DATETIME, "timezone", "America/Halifax");
        idleWorker();
        assertEquals("America/Halifax", TimeZone.getDefault().getID());
        assertEquals("America/Halifax", ProviderHost.value(DATETIME, "timezone"));
    }

    @Test
    public void switchingAutomaticTimeOffEnablesDateAndTime() {
        // Queries once first, as start() does in the language tests, so the provider is running
        // before the observer is registered.
        ProviderHost.fields(DATETIME);
        List<Uri> changes = ProviderHost.observe(DATETIME);
        ProviderHost.set(DATETIME, "UseNTP", false);
        idleWorker();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME, -1));
        Map<String, ContentValues> fields = ProviderHost.fields(DATETIME);
        assertEquals("false", fields.get("UseNTP").getAsString("value"));
        assertEquals(0, fields.get("date").getAsInteger("flags") & 1);
        assertEquals(0, fields.get("time").getAsInteger("flags") & 1);
        // containsAll is used because other uris may also be told. A flags change is told on
        // fields/<id>/Flags, and a value change on fields/<id>.
        assertTrue(changes.containsAll(List.of(field("date", "Flags"), field("time", "Flags"), field("date"), field("time"))));
    }

    @Test
    public void setsDateKeepingTimeOfDay() {
        // The date must be in yyyy-MM-dd form; only year, month and day change, and the time of
        // day is kept.
        assertTrue(ProviderHost.set(DATETIME, "date", "2027-03-04"));
        idleWorker();
        Calendar expected = Calendar.getInstance();
        expected.set(2027, Calendar.MARCH, 4);
        assertEquals(1, RecordingAlarmManager.times.size());
        // expected is now with the date swapped in, so a few seconds of drift between the
        // provider's clock read and this one are allowed.
        assertTrue(Math.abs(RecordingAlarmManager.times.get(0) - expected.getTimeInMillis()) < 5000);
    }

    @Test
    public void setsTimeKeepingDateAndRefusesBadText() {
        assertTrue(ProviderHost.set(DATETIME, "time", "14:05"));
        // "14h05" fails HH:mm parsing, so it is refused and adds no second entry to the recorded
        // times.
        assertFalse(ProviderHost.set(DATETIME, "time", "14h05"));
        idleWorker();
        // Today at 14:05:00.000 in the default zone; exact equality means the provider must zero
        // the seconds and milliseconds.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 5);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(List.of(expected.getTimeInMillis()), RecordingAlarmManager.times);
    }

    @Test
    public void sets24HourTimeAndBroadcasts() {
        // false must be stored as "12" in TIME_12_24.
        ProviderHost.set(DATETIME, "24hourtime", false);
        idleWorker();
        assertEquals("12", Settings.System.getString(app.getContentResolver(), Settings.System.TIME_12_24));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_TIME_CHANGED, sent.getAction());
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(sent.getBooleanExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", true));
        assertEquals("false", ProviderHost.value(DATETIME, "24hourtime"));
    }

    @Test
    public void offersTimeZonesLabelledWithOffset() {
        Map<String, String> labels = new HashMap<>();
        for (ContentValues option : ProviderHost.options(DATETIME, "timezone")) {
            labels.put(option.getAsString("id"), option.getAsString("label"));
        }
        // Buenos Aires and Tokyo keep one offset all year, so their full labels are fixed.
        // Chicago's offset moves with daylight saving, so only its generic name (the locale's own
        // country) is checked.
        assertEquals("(GMT-03:00) Buenos Aires, Argentina", labels.get("America/Buenos_Aires"));
        assertEquals("(GMT+09:00) Tokyo", labels.get("Asia/Tokyo"));
        assertTrue(labels.get("America/Chicago"), labels.get("America/Chicago").endsWith(") Central Time"));
    }

    @Test
    public void advancedActionLaunchesNamedActivityOnly() {
        // The property names the component, which becomes the target of a MAIN intent.
        ShadowSystemProperties.override("rtc.adv_settings_app", "com.example.rtc/.AdvancedActivity");
        assertTrue(ProviderHost.fields(DATETIME).containsKey(ADVANCED));
        ProviderHost.runAction(DATETIME, ADVANCED);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.example.rtc/.AdvancedActivity", started.getComponent().flattenToShortString());

        // An empty property must start nothing; getNextStartedActivity consumes the earlier start,
        // so null means no new activity.
        ShadowSystemProperties.override("rtc.adv_settings_app", "");
        ProviderHost.runAction(DATETIME, ADVANCED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clockBroadcastsTellObservers() {
        ProviderHost.fields(DATETIME);
        List<Uri> changes = ProviderHost.observe(DATETIME);
        // The receiver runs only when the main looper is idled; a tick must tell date, time and
        // timezone in that order and no Flags uris.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(field("date"), field("time"), field("timezone")), changes);
    }
}
