/*
 * Presents the system date, time, time zone, 24-hour format and automatic-time switch as settings
 * fields. Reads build the value on demand from a fresh Calendar or from system settings. Writes
 * parse the input on the calling thread, then post the system change to a background
 * HandlerThread, so writes run in posting order, off the caller. onCreate registers the fields and
 * a receiver for clock, tick and zone broadcasts that pushes value-change notifications. While
 * automatic time is on, the date and time fields carry the Disabled flag, and the UseNTP write
 * keeps that flag in step.
 */
package com.norletor.localesettingsprovider;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.localesettingsprovider.settingslib.ZoneGetter;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateTimeSettingsProvider extends BaseSMARTSettingProvider {

	/**
	 * Both fields are kept after onCreate so the UseNTP branch of setFieldValue can flip their
	 * Disabled flag. They stay null until onCreate runs.
	 */
	FieldInfoResource dateField = null;
	FieldInfoResource timeField = null;

	public DateTimeSettingsProvider() {
        super(R.string.display_name_date_time_section);
		// mHandlerThread is declared near the end of the class, but its field initializer runs
		// before this constructor body, so it can be started here. Because mWorkHandler is final,
		// it has to be bound to that thread's looper here.
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        setProviderLockdownBehavior(LockdownBehavior.Accessible);
        addField(FieldInfo.Type.Boolean, "UseNTP", R.string.use_ntp_label )
				.withDefault(true)
				.withDisplayType("checkbox");
		
		dateField = addField(FieldInfo.Type.String, "date", R.string.date_label)
				.withDisplayType("date");
		timeField = addField(FieldInfo.Type.String, "time", R.string.time_label)
				.withDisplayType("time");
		
		// The starting disabled state mirrors the current AUTO_TIME setting: automatic time on
		// means manual date and time entry is off.
		boolean disable = isAutoTime(getContext());
		dateField.setFlag(SettingsContract.FieldFlag.Disabled, disable);
		timeField.setFlag(SettingsContract.FieldFlag.Disabled, disable);
		
        addField(FieldInfo.Type.Boolean, "24hourtime", R.string.twenty_four_hour_label )
				.withDefault(true)
				.withDisplayType("checkbox");
        addField(FieldInfo.Type.Choice, "timezone", R.string.time_zone_label);

        // The action appears only when the hardware property "rtc.adv_settings_app" names a
        // non-empty activity.
        if (shouldShowAdvancedDateTimeSettings()) {
            addField(FieldInfo.Type.Action, "advanced_datetime_settings", R.string.advanced_datetime_settings);
        }

        setIconResource(R.drawable.ic_settings_date_time);
		
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_TIME_TICK arrives every minute, so clients watching date and time get refreshed
        // even without any writes.
        getContext().registerReceiver(mTimeChangedReceiver, filter);
		
        return true;
    }

    @Override
    protected int getPriorityInCategory() {
        return 300;
    }


    @Override
    protected String getCategoryID() {
        return "system";
    }

	@Override
	public Object getFieldValue(String fieldName) {

		// One snapshot in the default time zone serves every branch. A call costs a new Calendar
		// and, for date or time, a new formatter.
		Calendar calendar = Calendar.getInstance();
		if(fieldName.equals("date"))
		{
			String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
			Log.d("DateTimeProvider", "Current Date: " + date);
			return date;
		}
		else if(fieldName.equals("time"))
		{
			// The "HH:mm" pattern always gives 24-hour text, whatever the 24hourtime setting is.
			// For example, 2:05 PM comes back as "14:05".
			String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
			Log.d("DateTimeProvider", "Current time: " + time);
			return time;
		} 
		else if(fieldName.equals("timezone"))
		{
			String timeZone = calendar.getTimeZone().getID();
			Log.d("DateTimeProvider", "Current time zone: " + timeZone);
			return timeZone;
		}
		else if(fieldName.equals("24hourtime"))
		{
			return is24Hour(getContext());
		}
		else if(fieldName.equals("UseNTP"))
		{
			return isAutoTime(getContext());
		}
		
		return null;
	}

	@Override
	public boolean setFieldValue(String fieldName, Object value) {
		
		// Only the date and time branches set this to true, after a successful parse. The
		// timezone, UseNTP and 24hourtime branches post their work and still return false.
		boolean success = false;
		if(fieldName.equals("timezone"))
		{
			Log.d("DateTimeProvider", "Setting time zone: " + value);
			// The zone change runs later on the worker thread, so the notifications just below can
			// go out before it takes effect. The receiver's ACTION_TIMEZONE_CHANGED notice follows
			// once it does.
			mWorkHandler.post( new Runnable() {
					@Override
					public void run() {
						setTimeZone(getContext(), (String)value);
					}
				});
			notifyFieldValueChanged("time");
			notifyFieldValueChanged("date");
		}
		else if(fieldName.equals("UseNTP"))
		{
			Log.d("DateTimeProvider", "Setting use ntp: " + value);
			mWorkHandler.post( new Runnable() {
					@Override
					public void run() {
						setAutoTime(getContext(), (boolean)value);
					}
				});
			// The cast unboxes the value, so a Boolean is required here. Passing true disables
			// manual date and time right away, before the posted setting write runs.
			dateField.setFlag(SettingsContract.FieldFlag.Disabled, (boolean)value);
			timeField.setFlag(SettingsContract.FieldFlag.Disabled, (boolean)value);

			notifyFieldChanged(dateField.getID(), VariableFieldAttr.Flags);
			notifyFieldChanged(timeField.getID(), VariableFieldAttr.Flags);

			notifyFieldValueChanged("time");
			notifyFieldValueChanged("date");
		}			
		else if(fieldName.equals("date"))
		{
			Log.d("DateTimeProvider", "Date specified: " + value);

			try {
				// A malformed string fails here on the caller thread and returns false. Only the
				// year, month and day from the parse reach the worker.
				final Calendar c = parseTime("yyyy-MM-dd", (String)value);						
				mWorkHandler.post( new Runnable() {
						@Override
						public void run() {
							setDate(getContext(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
						}
					});
				success = true;
			} catch (ParseException e)  {
				Log.e("DateTimeProvider","Unable to set date", e);
				return false;
			}
		}
		else if(fieldName.equals("time"))
		{
			Log.d("DateTimeProvider", "Time specified: " + value);
			try {
				// Only the hour and minute are taken from the parsed calendar. For example,
				// "07:30" gives 7 and 30, and setTime applies them to today's date with seconds
				// and milliseconds set to zero.
				final Calendar c = parseTime("HH:mm",(String)value);							

				mWorkHandler.post( new Runnable() {
						@Override
						public void run() {
							setTime(getContext(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
						}
					});
				success = true;
			} catch (ParseException e)  {
				Log.e("DateTimeProvider","Unable to set date", e);	
				return false;
			}
			
		}
		else if(fieldName.equals("24hourtime"))
		{
			Log.d("DateTimeProvider", "24 Hour Time: " + value);
			mWorkHandler.post( new Runnable() {
					@Override
					public void run() {
						set24Hour(getContext(), (boolean)value);
					}
				});
			// Only the time field is notified, since the hour format has no effect on the date
			// text.
			notifyFieldValueChanged("time");
		}
		
		return success;
	}	

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldName) {
        if(fieldName.equals("timezone")) {
            // The time zone choices are built fresh from ZoneGetter on every call.
            return getTimeZoneList(getContext());
        }
        return super.getFieldOptions(fieldName);
    }

    @Override
    protected void executeAction(String actionID, ContentValues parameters) {
        Log.d("DateTimeProvider", "executeAction() actionID: " + actionID + " parameters: " + parameters);
        if (actionID.equals("advanced_datetime_settings"))
        {
            launchAdvancedDateTimeSettings();
        }
        else
        {
            super.executeAction(actionID, parameters);
        }
    }


    private static boolean is24Hour(Context context) {
        return DateFormat.is24HourFormat(context);
    }
    
    /**
     * Stores "24" or "12" in TIME_12_24, then broadcasts ACTION_TIME_CHANGED with the format flag
     * so listening apps refresh their clocks.
     */
    private static void set24Hour(Context context, boolean is24Hour) {

        Settings.System.putString(context.getContentResolver(),
                Settings.System.TIME_12_24,
                is24Hour ? "24" : "12");

        Intent timeChanged = new Intent(Intent.ACTION_TIME_CHANGED);
        timeChanged.putExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", is24Hour);
        context.sendBroadcast(timeChanged);

    }
	
    /**
     * Any AUTO_TIME value above 0 counts as on. If the setting is missing, this logs and reports
     * off.
     */
    private static boolean isAutoTime(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) > 0;
        } catch (Settings.SettingNotFoundException snfe) {
            Log.e("DateTimeProvider", "isAutoTime: failed ", snfe);
            return false;
        }
    }

    private static boolean setAutoTime(Context context, boolean value) {
        return Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME,
                value ? 1 : 0);
    }


    private static void setTimeZone(Context context, String value) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setTimeZone(value);
    }	

	/**
	 * Calendar fields that the pattern does not cover take whatever defaults the parsed Date
	 * carries. That is why callers read only the fields their pattern sets.
	 */
	private static Calendar parseTime(String timeFormat, String value) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.getDefault());
		Date date = format.parse(value);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * The month is used as Calendar's zero-based value, which is exactly what the caller pulled
	 * from Calendar.MONTH. The current time of day is kept.
	 */
	private static void setDate(Context context, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		setTimeMillis(context, c.getTimeInMillis());
	}

	private static void setTime(Context context, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		 setTimeMillis(context, c.getTimeInMillis());
	}

    private static void setTimeMillis(Context context, long timeMillis) {
        // times earlier than this minimum are raised to it
		long minTimeMillis = 1194220800000L;

        long when = Math.max(timeMillis, minTimeMillis);
        // The value in seconds since the epoch has to stay below Integer.MAX_VALUE. A later time
        // is logged and left unset.
        if ((when / 1000) < Integer.MAX_VALUE) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setTime(when);
        } else {
            Log.e("DateTimeProvider", "setTimeMillis: invalid time set - " + timeMillis);
        }
    }

    /**
     * Each zone map gives a display name, an id and a GMT offset string. The id becomes the option
     * value, and the label combines the offset and the name through a format resource.
     */
    private static List<SettingsExtendedOption> getTimeZoneList(Context context) {
        List<Map<String, Object>> tzs = ZoneGetter.getZonesList(context);        
		List<SettingsExtendedOption> options = new ArrayList<SettingsExtendedOption>(tzs.size());
     
        for (Map<String, Object>  tz : tzs)
        {
      
            String displayName = (String) tz.get("name");
            String id = (String) tz.get("id");
            String gmtOffset = (String) tz.get("gmt");

            // The entry named "Buenos Aires" takes its name from a resource before the offset is
            // added.
            if ("Buenos Aires".equals(displayName)) {
                displayName = context.getResources().getString(R.string.buenos_aires);
            }

            displayName = context.getResources().getString(R.string.timezone_offset_s_name_s, gmtOffset, displayName);

            options.add(new BasicSettingOption(id, displayName));

        }

        return options;
    }

	/**
	 * Every time broadcast triggers a refresh of all three clock fields, whether the change came
	 * from this provider or from somewhere else.
	 */
	private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			notifyFieldValueChanged("date");
            notifyFieldValueChanged("time");
			notifyFieldValueChanged("timezone");
        }
    };
	
	/**
	 * A single worker thread runs the posted system writes one at a time, in the order they were
	 * posted.
	 */
	private final HandlerThread mHandlerThread = new HandlerThread("worker");
	private final Handler mWorkHandler;	

    private String getAdvancedDateTimeSettingsActivityName() {
        return Hardware.nonNullStringValue("rtc.adv_settings_app");
    }

    private boolean shouldShowAdvancedDateTimeSettings() {
        return !getAdvancedDateTimeSettingsActivityName().isEmpty();
    }

    /**
     * The activity name is read again at launch. If it is empty, the method returns false without
     * trying.
     */
    private boolean launchAdvancedDateTimeSettings() {
        String activityName = getAdvancedDateTimeSettingsActivityName();
        if (activityName.isEmpty())
            return false;

        return PlatformWrapper.tryLaunchActivityByName(getContext(), activityName);
    }
}
