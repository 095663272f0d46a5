/*
 * Provides the Language section of a settings provider: the system UI language, the ink-to-text
 * (handwriting recognition) language, and a link to the physical keyboard settings. onCreate reads
 * the supported-locale resource array, registers the visible fields and the hidden command fields,
 * binds the HWR service and registers for locale-change broadcasts. Writes arrive through
 * setFieldValue: "Language" changes the system locale at once, while ink-to-text commands are
 * posted to a main-thread handler that calls the remote service. Service callbacks refresh the
 * cached asset list in statusOptions and the field labels, then notify the settings UI.
 * getLanguageList caches its result once, so mSupportedLocales must be filled before it is first
 * called.
 */
package com.norletor.localesettingsprovider;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.LocalePicker;
import com.android.internal.app.LocalePicker.LocaleInfo;
import com.norletor.commonframework.handwritingrecognition.LocaleStatus;
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRService;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LanguageSettingsProvider extends BaseSMARTSettingProvider {
    private static final String TAG = "LanguageSettings";
    /**
     * Stays null until onServiceConnected runs; every service helper checks it, so commands issued
     * before the bind completes are skipped without error.
     */
    private IHWRService ihwrService;
    private Handler uiHandler;
    /**
     * Last ink locale the service reported or accepted; updateLanguageUi uses it to re-render the
     * ink label after a system locale change.
     */
    private String inkToTextLanguageLocale;
    private FieldInfoResource systemLanguage;
    private FieldInfoResource languageList;
    private FieldInfoResource inkToTextLanguage;
    private FieldInfoResource physicalKeyboardLanguage;

    /**
     * Holds tags in Locale.toString form (for example "en_US"), because getLanguageList compares
     * them against loc.toString().
     */
    private final ArrayList<String> mSupportedLocales = new ArrayList<>();
    /**
     * Lazily built, sorted cache of selectable system languages; it is built once and never
     * rebuilt.
     */
    private LocaleInfo[] mLanguages;
    /**
     * Always appended to the language list, labelled by index from special_locale_names, so this
     * order must match that resource array.
     */
    private static final Locale[] SPECIAL_LOCALES = new Locale[]{
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
            Locale.US,
            Locale.UK
    };

    /**
     * Ink-to-text language options from the last listTextAssets result; guarded by its own monitor
     * because service callbacks write it while settings queries read it.
     */
    private final ArrayList<SettingsExtendedOption> statusOptions = new ArrayList<SettingsExtendedOption>();

    public LanguageSettingsProvider() {
        super(R.string.display_name_language_section);
    }

    /**
     * Detects a current locale that is not in the language list and replaces it with the first
     * listed locale of the same language. For example, a current "de_AT" would become "de_DE" if
     * that is the first German entry. When no entry shares the language, nothing changes.
     */
    private void resetLocaleIfNeeded() {
        boolean needReset = false;
        String lang_locale = "";

        Locale currentLocale = getCurrentLocale();

        // An empty label is the signal that no list entry matches the current locale's toString,
        // compared without regard to case.
        String localeSystem = this.localeToSystemLanguage(currentLocale.toString());
        if (localeSystem.isEmpty()) {

            String lang = currentLocale.getLanguage();

            LocaleInfo[] languages = getLanguageList();
            // The list is sorted by label, so the first entry in label order wins when several
            // entries share the language.
            for (LocaleInfo language : languages) {
                Locale locale = language.getLocale();
                if (locale.getLanguage().equals(lang)) {
                    lang_locale = locale.toString();
                    needReset = true;
                    Log.w(TAG, currentLocale + " is not supported. Replace it with: " + lang_locale);
                    break;
                }
            }

            if (needReset) {
                // The labels are refreshed only if setSystemLocale found the tag in the list.
                if (this.setSystemLocale(lang_locale)) {

                    this.updateLanguageUi(lang_locale);
                }
            }
        }
    }

    /**
     * Runs the unsupported-locale check on every ACTION_LOCALE_CHANGED broadcast, so locale
     * changes made outside this provider are also corrected.
     */
    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());

            LanguageSettingsProvider.this.resetLocaleIfNeeded();

        }
    };

    @Override
    public boolean onCreate() {
        super.onCreate();

        this.setProviderLockdownBehavior(LockdownBehavior.Accessible);

        // read supported locales
        TypedArray supported_locales = getContext().getResources().obtainTypedArray(R.array.supported_locales);
        for (int i = 0; i < supported_locales.length(); ++i) {
            Log.i(TAG, "Found locale " + supported_locales.getString(i));
            mSupportedLocales.add(supported_locales.getString(i));
        }
        supported_locales.recycle();

        // The action field's name shows the current language label; executing it swaps the view to
        // the hidden language radio list.
        systemLanguage = addField(FieldInfo.Type.Action, "SystemLanguage", R.string.language_label, R.string.system_language).withLockdownBehavior(LockdownBehavior.Disabled);
        systemLanguage.setName(localeToSystemLanguage(getCurrentLocale().toString()));

        languageList = addField(FieldInfo.Type.Choice, "Language", R.string.language_label).withDisplayType("radioButtonGroup").withLockdownBehavior(LockdownBehavior.Disabled);
        // Stays hidden until the SystemLanguage action calls enableSystemLanguageList(true).
        languageList.setFlag(SettingsContract.FieldFlag.Invisible, true);

        inkToTextLanguage = addField(FieldInfo.Type.Action, "InkToTextLanguage", R.string.language_label, R.string.ink_to_text_language).withDisplayType("ink_text_language").withLockdownBehavior(LockdownBehavior.Disabled);

        // The invisible fields that follow carry no display: the String ones are write-only
        // commands handled in setFieldValue, and the list ones serve options through
        // getFieldOptions.
        addField(FieldInfo.Type.Choice, "SystemLanguageList", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);

        addField(FieldInfo.Type.String, "InkToTextInstall", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);
        addField(FieldInfo.Type.String, "InkToTextUninstall", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);
        addField(FieldInfo.Type.String, "InkToTextSetLocale", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);
        addField(FieldInfo.Type.String, "LanguageReset", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);
        addField(FieldInfo.Type.String, "InkToTextLanguageList", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);
        addField(FieldInfo.Type.String, "LanguageInkToTextUpdateRequest", 0).setFlag(SettingsContract.FieldFlag.Invisible, true);

        physicalKeyboardLanguage = addField(FieldInfo.Type.Action, "PhysicalKeyboardLanguage", R.string.physical_keyboard_language, R.string.keyboard_language_category)
                .addSimpleOption("action", "android.settings.HARD_KEYBOARD_SETTINGS")
                .withDisplayType("intentaction");

        // Binding is asynchronous; the ink-to-text label and options fill in only when
        // onServiceConnected fires.
        initHwrService();

        setIconResource(R.drawable.ic_settings_language);

        // Register the locale change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(localeChangedReceiver, filter);

        // make a one-time attempt to fix issue with an unsupported current locale
        this.resetLocaleIfNeeded();

        return true;
    }

    /**
     * Creates the main-looper handler that every queued ink-to-text command uses, then binds the
     * HWR service by explicit class name.
     */
    private void initHwrService() {
        uiHandler = new Handler(Looper.getMainLooper());
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ihwrService = IHWRService.Stub.asInterface(service);
                Log.d(TAG, "IHWRService.onServiceConnected");

                // Each of these calls returns at once; results arrive later through the callback
                // stubs. They fetch the asset list, subscribe to current-locale and install
                // changes, then read the current ink locale.
                listTextAssets();
                addCurrentLocaleListener();
                addInstallationListener();
                readCurrentInkLocale();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "IHWRService.onServiceDisconnected " + name);
            }
        };
        final Intent intent = new Intent();
        intent.setClassName("com.norletor.hwrservice", "com.norletor.hwrservice.HWRService");
        // BIND_AUTO_CREATE starts the service if it is not running. A false return is only logged,
        // and ihwrService stays null.
        boolean success = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (!success) {
            Log.e(TAG, "Binding HWR Service fail !!!");
        }
    }

    /**
     * Asks the service for its current ink locale (bundle key "locale"), shows its display label
     * and remembers the raw locale for later relabelling.
     */
    private void readCurrentInkLocale() {
        if (ihwrService != null) {
            try {
                ihwrService.getCurrentLocale(new IHWRBundleResult.Stub() {
                    @Override
                    public void onResult(Bundle bundle) {
                        String newInkLocale = bundle.getString("locale");
                        Log.d(TAG, "HWRService onResult locale " + newInkLocale);
                        inkToTextLanguage.setName(localeToInkToTextLabel(newInkLocale));
                        notifyFieldChanged(inkToTextLanguage.getID(), VariableFieldAttr.Name);

                        inkToTextLanguageLocale = newInkLocale;
                    }

                    @Override
                    public void onFail(String s) {
                        Log.d(TAG, "readCurrentInkLocale onFail " + s);
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.getCurrentLocale ", e);
            }
        }
    }

    private void addCurrentLocaleListener() {
        if (ihwrService != null) {
            try {
                // Subscribes to changes of the current ink locale so that the label and the cached
                // locale follow changes made elsewhere.
                ihwrService.addCurrentLocaleListener(new IHWRCurrentLocaleListener.Stub() {
                    @Override
                    public void onChange(String inkLocale) {
                        Log.d(TAG, "onChange ink locale  " + inkLocale);
                        inkToTextLanguage.setName(localeToInkToTextLabel(inkLocale));
                        notifyFieldValueChanged(inkToTextLanguage.getID());
                        inkToTextLanguageLocale = inkLocale;
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.addCurrentLocaleListener ", e);
            }
        }
    }

    /**
     * Fetches every ink-to-text asset (bundle key "assets") and rebuilds statusOptions from it.
     * Each entry keeps locale, installation status text, version, current flag and size. The
     * field-change notification tells the UI to re-query InkToTextLanguageList.
     */
    private void listTextAssets() {
        if (ihwrService != null) {
            try {
                ihwrService.listTextAssets(new IHWRBundleResult.Stub() {
                    @Override
                    public void onResult(Bundle bundle) {
                        ArrayList<LocaleStatus> assets = bundle.getParcelableArrayList("assets");
                        Log.d(TAG, "listTextAssets " + assets.size());
                        // Refilled in place under the list's lock; getFieldOptions hands out a
                        // copy taken under the same lock for "InkToTextLanguageList".
                        synchronized (statusOptions) {
                            statusOptions.clear();
                            for (LocaleStatus ls : assets) {
                                statusOptions.add(new LanguageOptionInfo(ls.locale, ls.installationStatus.toString(), ls.version, ls.isCurrent, ls.size));
                            }
                        }
                        notifyFieldChanged(inkToTextLanguage.getID(), VariableFieldAttr.Name);
                    }

                    @Override
                    public void onFail(String s) {
                        Log.e(TAG, "listTextAssets error " + s);
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.listTextAssets ", e);
            }
        }
    }

    /**
     * Requests a download of the assets for a locale. On success it makes that locale current and
     * posts a ready notification; on failure it posts a network notification and refreshes the
     * list.
     */
    private void installInkLocale(final String locale) {
        if (ihwrService != null) {

            try {
                ihwrService.installTextAssets(locale, new IHWRBundleResult.Stub() {
                    @Override
                    public void onResult(Bundle bundle) {
                        Log.d(TAG, "InstallInkLocale onResult  " + bundle);

                        // Switching the current locale is posted to the main thread rather than
                        // called directly from the callback.
                        uiHandler.post(() -> setCurrentInkLocale(locale));

                        sendNotification(
                                getContext().getResources().getString(R.string.ink_to_text_language),
                                getContext().getResources().getString(R.string.language_is_downloaded_and_ready)
                        );
                    }

                    @Override
                    public void onFail(String s) {
                        Log.d(TAG, "InstallInkLocale onFail " + s);
                        sendNotification(getContext().getString(R.string.couldnt_download_language),
                                getContext().getString(R.string.check_your_network));
                        updateInkToTextLanguages();
                    }
                });

            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.installInkLocale ", e);
            }
        }
        // The list is refreshed right after the request is sent, before any result arrives, so the
        // UI reflects whatever status the service now reports.
        updateInkToTextLanguages();
    }

    /**
     * Removes a locale's assets; the option list is refreshed only on success, and a failure is
     * only logged.
     */
    private void uninstallInkLocale(String locale) {
        if (ihwrService != null) {
            try {
                ihwrService.uninstallTextAssets(locale, new IHWRResult.Stub() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "uninstallTextAssets onSuccess  ");
                        updateInkToTextLanguages();
                    }

                    @Override
                    public void onFail(String s) {
                        Log.d(TAG, "uninstallTextAssets error  " + s);
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.uninstallInkLocale ", e);
            }
        }
    }

    /**
     * Asks the service to switch the current ink locale. On success it updates the label and the
     * cached locale, then refreshes the list so the per-entry current flags follow.
     */
    private void setCurrentInkLocale(String inkLocale) {
        if (ihwrService != null) {
            try {

                ihwrService.setCurrentLocale(inkLocale, new IHWRResult.Stub() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "setCurrentLocale onSuccess  " + inkLocale);
                        inkToTextLanguage.setName(localeToInkToTextLabel(inkLocale));
                        notifyFieldChanged(inkToTextLanguage.getID(), VariableFieldAttr.Name);
                        inkToTextLanguageLocale = inkLocale;
                        Log.d(TAG, "onSuccess setCurrentLocale was updated inkLocale " + inkLocale + " " + inkToTextLanguage.getName());

                        updateInkToTextLanguages();
                    }

                    @Override
                    public void onFail(String s) {
                        Log.d(TAG, "setCurrentLocale error  " + s);
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText.setCurrentInkLocale ", e);
            }
        }
    }

    /**
     * Posts a listTextAssets call to the main thread, so it can be called from any thread,
     * including service callbacks.
     */
    private void updateInkToTextLanguages() {
        uiHandler.post(() -> listTextAssets());
    }

    /**
     * The install bundle is only logged; the full asset list is re-fetched instead of patching
     * statusOptions from it.
     */
    private void addInstallationListener() {
        if (ihwrService != null) {
            try {
                ihwrService.addInstallListener(new IHWRInstallListener.Stub() {
                    @Override
                    public void onChange(Bundle bundle) {
                        ArrayList<LocaleStatus> localeStatuses = bundle.getParcelableArrayList("localeStatus");
                        Log.d(TAG, "addInstallationListener " + localeStatuses.size());
                        for (LocaleStatus ls : localeStatuses) {
                            Log.d(TAG, "AddInstallationListener: " + ls.locale + "  " + ls.version + "  " + ls.isCurrent + "  " + ls.installationStatus);
                        }

                        updateInkToTextLanguages();
                    }

                });
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in InkToText ", e);
            }
        }
    }

    /**
     * Returns the label of the list entry whose Locale.toString equals the argument, ignoring
     * case, with the first character uppercased. For example "en_us" matches Locale.US. It returns
     * "" when nothing matches.
     */
    private String localeToSystemLanguage(String locale) {
        LocaleInfo[] languages = getLanguageList();
        for (LocaleInfo lang : languages) {
            if (locale.toLowerCase().equals(lang.getLocale().toString().toLowerCase())) {
                String info = lang.getLabel();
                return info.substring(0, 1).toUpperCase() + info.substring(1);
            }
        }
        return "";
    }

    /**
     * Builds a display label from an underscore-style id. For example "fr_CA" becomes "fr-CA",
     * which is shown as "French (Canada)" when the default locale is English. Ids shorter than 2
     * characters give "". Names use the default locale, so the text changes when the system
     * language changes.
     */
    private static String localeToInkToTextLabel(String locale_id) {
        String localeName = "";
        if (locale_id.length() >= 2) {
            Locale loc = Locale.forLanguageTag(locale_id.replace("_", "-"));
            String country = loc.getDisplayCountry();
            localeName = loc.getDisplayLanguage()
                    + (TextUtils.isEmpty(country) ? "" : " (" + country + ")");

            //First Char Uppercase
            localeName = localeName.substring(0, 1).toUpperCase() + localeName.substring(1);
        }

        return localeName;
    }


    @Override
    protected String getCategoryID() {
        return "system";
    }

    @Override
    public Object getFieldValue(String fieldID) {
        if (fieldID.equals("Language")) {
            return getCurrentLocale().toString();
        }

        return null;
    }

    @Override
    protected void executeAction(String actionID, ContentValues parms) {
        if (actionID.equals("SystemLanguage")) {
            enableSystemLanguageList(true);
        }
    }

    /**
     * Switches between two views. With true, the ink, system and keyboard fields are hidden and
     * the radio list is shown; with false, the reverse. Each field's flag change is notified, and
     * the SystemLanguageEnabled broadcast carries the new state in "status".
     */
    private void enableSystemLanguageList(boolean enable) {
        inkToTextLanguage.setFlag(SettingsContract.FieldFlag.Invisible, enable);
        systemLanguage.setFlag(SettingsContract.FieldFlag.Invisible, enable);
        physicalKeyboardLanguage.setFlag(SettingsContract.FieldFlag.Invisible, enable);
        languageList.setFlag(SettingsContract.FieldFlag.Invisible, !enable);

        notifyFieldChanged(inkToTextLanguage.getID(), VariableFieldAttr.Flags);
        notifyFieldChanged(languageList.getID(), VariableFieldAttr.Flags);
        notifyFieldChanged(systemLanguage.getID(), VariableFieldAttr.Flags);
        notifyFieldChanged(physicalKeyboardLanguage.getID(), VariableFieldAttr.Flags);

        Intent i = new Intent("com.norletor.intent.action.SystemLanguageEnabled");
        i.putExtra("status", enable);
        getContext().sendBroadcast(i);

        Log.d(TAG, "enableSystemLanguageList " + enable);
    }

    /**
     * Repairs an unsupported locale first, then returns the section from the radio list to the
     * main view.
     */
    private void reset() {
        resetLocaleIfNeeded();

        enableSystemLanguageList(false);
    }

    @Override
    public boolean setFieldValue(String fieldID, Object value) {
        boolean updated = false;

        Log.d(TAG, "setFieldValue: " + fieldID + " --> " + value);

        if (fieldID.equals("Language")) {
            updated = setSystemLocale((String) value);
            if (updated) {
                this.updateLanguageUi((String) value);
            }
        } else if (fieldID.equals("InkToTextInstall")) {
            // The "download started" notification is sent before the install request is queued, so
            // it appears even if the service is not yet bound.
            sendNotification(getContext().getString(R.string.language_pack_download_started),
                    getContext().getString(R.string.ink_to_text_work_after_download));

            uiHandler.post(() -> installInkLocale((String) value));
        } else if (fieldID.equals("InkToTextUninstall")) {
            uiHandler.post(() -> uninstallInkLocale((String) value));
        } else if (fieldID.equals("InkToTextSetLocale")) {
            uiHandler.post(() -> setCurrentInkLocale((String) value));
        } else if (fieldID.equals("LanguageReset")) {
            reset();
        } else if (fieldID.equals("LanguageInkToTextUpdateRequest")) {
            updateInkToTextLanguages();
        }

        return updated;
    }

    /**
     * Relabels the system language for the new tag. The ink label is also rebuilt because its
     * display names depend on the default locale; this is skipped until an ink locale is known.
     */
    private void updateLanguageUi(String value) {
        this.systemLanguage.setName(localeToSystemLanguage(value));
        this.notifyFieldChanged(this.systemLanguage.getID(), VariableFieldAttr.Name);

        if (!TextUtils.isEmpty(inkToTextLanguageLocale)) {
            inkToTextLanguage.setName(localeToInkToTextLabel(inkToTextLanguageLocale));
            notifyFieldChanged(inkToTextLanguage.getID(), VariableFieldAttr.Name);
        }
    }

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldID) {
        List<SettingsExtendedOption> options = new ArrayList<>();
        LocaleInfo[] languages = getLanguageList();

        if ("PhysicalKeyboardLanguage".equals(fieldID)) {
            List<SettingsExtendedOption> hardwareKeyboardAction = new ArrayList<>();
            hardwareKeyboardAction.add(new BasicSettingOption("action", "android.settings.HARD_KEYBOARD_SETTINGS"));
            return hardwareKeyboardAction;
        }

        if (languages == null) return null;

        for (LocaleInfo lang : languages) {
            String info = lang.getLabel();
            info = info.substring(0, 1).toUpperCase() + info.substring(1);
            options.add(new BasicSettingOption(lang.getLocale().toString(), info));
        }

        if ("SystemLanguageList".equals(fieldID)) {
            return options;
        } else if ("InkToTextLanguageList".equals(fieldID)) {
            synchronized (statusOptions) {
                return new ArrayList<>(statusOptions);
            }
        } else {
            return options;
        }
    }

    @Override
    protected int getPriorityInCategory() {
        return 400;
    }

    /**
     * On first call, keeps the JVM's available locales whose toString is a supported tag, each
     * labelled in its own language; ca_ES takes a resource label instead. The special locales are
     * then appended, and the whole list is sorted by lowercase label and cached.
     */
    private LocaleInfo[] getLanguageList() {
        if (mLanguages == null) {
            ArrayList<LocaleInfo> locales = new ArrayList<LocaleInfo>();

            for (Locale loc : Locale.getAvailableLocales()) {
                String tag = loc.toString();
                if (mSupportedLocales.contains(tag)) {
                    String language;
                    if ("ca_ES".equals(tag)) {
                        language = getContext().getResources().getString(R.string.catalan_valencian);
                    } else {
                        language = loc.getDisplayLanguage(loc);
                    }
                    locales.add(new LocaleInfo(language, loc));
                }
            }

            final TypedArray specialLocalesNames = getContext().getResources().obtainTypedArray(R.array.special_locale_names);
            for (int i = 0; i < SPECIAL_LOCALES.length; i++) {
                locales.add(new LocaleInfo(specialLocalesNames.getString(i), SPECIAL_LOCALES[i]));
            }
            specialLocalesNames.recycle();

            Collections.sort(locales, new Comparator<LocaleInfo>() {
                @Override
                public int compare(LocaleInfo o1, LocaleInfo o2) {
                    return o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase());
                }
            });

            mLanguages = new LocaleInfo[locales.size()];
            locales.toArray(mLanguages);
        }

        return mLanguages;
    }

    /**
     * Returns the list entry that exactly equals the current locale. Otherwise it builds an entry
     * labelled in that locale's own language, so it returns null only when the current locale is
     * null.
     */
    private LocaleInfo getSystemLanguage() {
        Locale locale = getCurrentLocale();
        LocaleInfo[] languages = getLanguageList();

        for (int i = 0; i < languages.length; i++) {
            if (languages[i].getLocale().equals(locale)) {
                return languages[i];
            }
        }

        if (locale != null) {
            String language = locale.getDisplayLanguage(locale);
            return new LocaleInfo(language, locale);
        }

        return null;
    }

    /**
     * Returns false for a null name or a name with no matching entry. When a match is found it
     * returns true, even if setSystemLanguage then skips the update because that language is
     * already set.
     */
    private boolean setSystemLocale(String localeName) {
        LocaleInfo[] languages = getLanguageList();

        Log.d(TAG, "set system locale: " + localeName);

        if (localeName == null) {
            return false;
        } else if (languages == null) {
            Log.e(TAG, "languages is null");
        } else {
            Log.d(TAG, "languages is ok");
        }

        for (LocaleInfo locale : languages) {

            if (locale.getLocale().toString().toLowerCase().equals(localeName.toLowerCase())) {
                Log.d(TAG, "set system language");
                setSystemLanguage(locale);
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the locale system-wide through LocalePicker.updateLocale, unless the configuration
     * already holds a user-set locale equal to the target.
     */
    private void setSystemLanguage(LocaleInfo language) {
        if (language == null) {
            throw new IllegalArgumentException("setSystemLanguage() LocaleInfo cannot be null.");
        }

        LocaleInfo localeInfo = getSystemLanguage();
        if (localeInfo == null) {
            Log.w(TAG, "setSystemLanguage() currentLanguage is null");
            return;
        }

        // userSetLocale is part of the check, so a locale that was only a default is still applied
        // explicitly when it equals the target.
        final boolean languageMatch = getContext().getResources().getConfiguration().userSetLocale && localeInfo.getLocale().equals(language.getLocale());
        if (languageMatch) {
            Log.d(TAG, "setSystemLanguage() Language to set matches current language.");
            return;
        }

        LocalePicker.updateLocale(language.getLocale());
    }

    /**
     * The first entry of the configuration's locale list is treated as the current locale.
     */
    private Locale getCurrentLocale() {
        return getContext().getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Posts user-visible messages as a NotificationReceiver broadcast with "title" and "summary"
     * extras; showing them is left to whatever receives that broadcast.
     */
    private void sendNotification(String title, String summary) {
        Intent i = new Intent("com.norletor.intent.action.NotificationReceiver");
        i.putExtra("title", title);
        i.putExtra("summary", summary);
        getContext().sendBroadcast(i);
    }
}
