/*
 * Checks the language provider through ProviderHost, with a RecordingLocalePicker shadow catching
 * locale changes. A fresh handwriting service is registered before each test. The provider binds
 * to that service, and the bind completes on the main looper, so start() queries once, idles, then
 * queries again. Bit 2 of a field's flags hides it. Ink-to-text state comes from the service, and
 * user notifications are read back as broadcasts.
 */
package com.norletor.localesettingsprovider;

import static com.norletor.localesettingsprovider.ProviderHost.LANGUAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.norletor.commonframework.handwritingrecognition.service.IHWRResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingLocalePicker.class)
public class LanguageSettingsProviderTest {
    private static final int INVISIBLE = 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private IHWRService service;

    @Before
    public void registerHandwritingService() {
        // Static and shared across tests, so it is cleared first.
        RecordingLocalePicker.updates.clear();
        // Registered before the provider's first query so that its bindService finds the service.
        service = ProviderHost.registerHandwritingService();
    }

    /** Creates the provider and lets it connect to the service. */
    private static Map<String, ContentValues> start() {
        ProviderHost.fields(LANGUAGE);
        return idleThenFields();
    }

    private static Map<String, ContentValues> idleThenFields() {
        shadowOf(Looper.getMainLooper()).idle();
        return ProviderHost.fields(LANGUAGE);
    }

    private static boolean invisible(Map<String, ContentValues> fields, String id) {
        // A field is hidden when bit 2 is set, whatever the other bits are.
        return (fields.get(id).getAsInteger("flags") & INVISIBLE) != 0;
    }

    private static List<String> column(List<ContentValues> rows, String column) {
        List<String> values = new ArrayList<>();
        for (ContentValues row : rows) {
            values.add(row.getAsString(column));
        }
        return values;
    }

    /** "locale:status:isCurrent" for each ink-to-text language. */
    private static List<String> inkLanguages() {
        List<String> languages = new ArrayList<>();
        for (ContentValues row : ProviderHost.options(LANGUAGE, "InkToTextLanguageList")) {
            // For example, "en_US:Installed:true" for an installed current language.
            languages.add(row.getAsString("locale_id") + ":" + row.getAsString("status") + ":" + row.getAsString("isCurrent"));
        }
        return languages;
    }

    private List<String> broadcasts(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // String.valueOf turns boolean extras into "true" or "false", and a missing extra
                // into "null".
                values.add(String.valueOf(intent.getExtras().get(extra)));
            }
        }
        return values;
    }

    /**
     * A callback that drops results, for calls the test makes to the service directly.
     */
    private static final IHWRResult.Stub IGNORE = new IHWRResult.Stub() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(String error) {
        }
    };

    @Test
    public void listsFieldsNamedAfterCurrentLanguage() {
        Map<String, ContentValues> fields = start();
        assertEquals(List.of("SystemLanguage", "Language", "InkToTextLanguage", "SystemLanguageList",
                "InkToTextInstall", "InkToTextUninstall", "InkToTextSetLocale", "LanguageReset",
                "InkToTextLanguageList", "LanguageInkToTextUpdateRequest", "PhysicalKeyboardLanguage"),
                List.copyOf(fields.keySet()));
        // The name is the display name of the current system language, which is en-US under the
        // default qualifiers.
        assertEquals("English (United States)", fields.get("SystemLanguage").getAsString("name"));
        assertEquals(400, (int) ProviderHost.provider(LANGUAGE).getAsInteger("priority"));
        // The language list stays hidden until the SystemLanguage action shows it.
        assertTrue(invisible(fields, "Language"));
        assertFalse(invisible(fields, "SystemLanguage"));
    }

    @Test
    public void offersSupportedAndSpecialLanguagesSorted() {
        List<ContentValues> options = ProviderHost.options(LANGUAGE, "Language");
        // The order follows the labels (Catalan, Chinese, Deutsch, English, Español…), not the
        // ids; ja_JP is not offered.
        assertEquals(List.of("ca_ES", "zh_CN", "zh_TW", "de_DE", "en_GB", "en_US", "es_ES", "fr_FR", "it_IT"),
                column(options, "id"));
        assertEquals(List.of("Catalan (Valencian)", "Chinese (Simplified)", "Chinese (Traditional)", "Deutsch",
                "English (United Kingdom)", "English (United States)", "Español", "Français", "Italiano"),
                column(options, "label"));
    }

    @Test
    public void readsLanguage() {
        assertEquals("en_US", ProviderHost.value(LANGUAGE, "Language"));
    }

    @Test
    public void setsListedLanguageOnly() {
        start();
        // An accepted value goes to LocalePicker.updateLocale. The shadow then changes the
        // qualifiers and broadcasts the change, so after idling the name reads "Français".
        assertTrue(ProviderHost.set(LANGUAGE, "Language", "fr_FR"));
        assertEquals(List.of(Locale.FRANCE), RecordingLocalePicker.updates);
        Map<String, ContentValues> fields = idleThenFields();
        assertEquals("Français", fields.get("SystemLanguage").getAsString("name"));
        assertEquals("fr_FR", fields.get("Language").getAsString("value"));

        // ja_JP is not among the options, so update is refused and no locale change is recorded.
        assertFalse(ProviderHost.set(LANGUAGE, "Language", "ja_JP"));
        assertEquals(List.of(Locale.FRANCE), RecordingLocalePicker.updates);
    }

    @Test
    public void systemLanguageActionShowsListAndResetHidesIt() {
        start();
        // runAction inserts on fields/SystemLanguage, which shows the list and hides the three
        // other language fields.
        ProviderHost.runAction(LANGUAGE, "SystemLanguage");
        Map<String, ContentValues> fields = ProviderHost.fields(LANGUAGE);
        assertFalse(invisible(fields, "Language"));
        for (String hidden : List.of("SystemLanguage", "InkToTextLanguage", "PhysicalKeyboardLanguage")) {
            assertTrue(hidden, invisible(fields, hidden));
        }
        // The reset is an update with an empty value, and it restores the original visibility.
        ProviderHost.set(LANGUAGE, "LanguageReset", "");
        fields = ProviderHost.fields(LANGUAGE);
        assertTrue(invisible(fields, "Language"));
        assertFalse(invisible(fields, "SystemLanguage"));
        // One broadcast for showing the list and one for hiding it, in that order.
        assertEquals(List.of("true", "false"), broadcasts("com.norletor.intent.action.SystemLanguageEnabled", "status"));
    }

    @Test
    @Config(qualifiers = "fr-rBE")
    public void unsupportedLocaleIsReplacedByListedSibling() {
        Map<String, ContentValues> fields = start();
        assertEquals(List.of(Locale.FRANCE), RecordingLocalePicker.updates);
        assertEquals("Français", fields.get("SystemLanguage").getAsString("name"));

        // ja-JP has no listed sibling, so no update is made. de-AT maps to de_DE below.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        // setQualifiers alone sends nothing, so the test broadcasts the change itself.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Locale.FRANCE), RecordingLocalePicker.updates);

        RuntimeEnvironment.setQualifiers("de-rAT");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Locale.FRANCE, Locale.GERMANY), RecordingLocalePicker.updates);
    }

    @Test
    public void inkToTextListComesFromServiceAndRefreshesOnRequest() throws Exception {
        start();
        // The list is as the service reports it, and en_US is both installed and current.
        assertEquals(List.of("en_US:Installed:true", "fr_FR:Installed:false", "de_DE:NotInstalled:false",
                "es_ES:NotInstalled:false"), inkLanguages());
        // The current locale is changed on the service directly. The update request makes the
        // provider fetch the list again once the main looper idles.
        service.setCurrentLocale("fr_FR", IGNORE);
        ProviderHost.set(LANGUAGE, "LanguageInkToTextUpdateRequest", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("en_US:Installed:false", "fr_FR:Installed:true", "de_DE:NotInstalled:false",
                "es_ES:NotInstalled:false"), inkLanguages());
    }

    @Test
    public void installsInkLanguageAndMakesItCurrent() {
        start();
        // After the install completes, de_DE becomes the current ink language.
        ProviderHost.set(LANGUAGE, "InkToTextInstall", "de_DE");
        Map<String, ContentValues> fields = idleThenFields();
        assertEquals("German (Germany)", fields.get("InkToTextLanguage").getAsString("name"));
        assertTrue(inkLanguages().contains("de_DE:Installed:true"));
        // One notification when the download starts and one when it is ready.
        assertEquals(List.of("Ink to text works once the download finishes", "The language is downloaded and ready"),
                broadcasts("com.norletor.intent.action.NotificationReceiver", "summary"));
    }

    @Test
    public void failedInstallTellsUser() {
        start();
        // This install fails, so the titles report start and then failure, and the current ink
        // language stays en_US.
        ProviderHost.set(LANGUAGE, "InkToTextInstall", "pt_BR");
        Map<String, ContentValues> fields = idleThenFields();
        assertEquals(List.of("Language pack download started", "Couldn't download the language"),
                broadcasts("com.norletor.intent.action.NotificationReceiver", "title"));
        assertEquals("English (United States)", fields.get("InkToTextLanguage").getAsString("name"));
    }

    @Test
    public void uninstallsInkLanguage() {
        start();
        ProviderHost.set(LANGUAGE, "InkToTextUninstall", "fr_FR");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inkLanguages().contains("fr_FR:NotInstalled:false"));
    }

    @Test
    public void setsCurrentInkLanguage() {
        assertEquals("English (United States)", start().get("InkToTextLanguage").getAsString("name"));
        ProviderHost.set(LANGUAGE, "InkToTextSetLocale", "fr_FR");
        Map<String, ContentValues> fields = idleThenFields();
        assertEquals("French (France)", fields.get("InkToTextLanguage").getAsString("name"));
        assertTrue(inkLanguages().contains("fr_FR:Installed:true"));
    }

    @Test
    public void serviceListenersRenameAndRefresh() throws Exception {
        start();
        service.setCurrentLocale("fr_FR", IGNORE);
        // Read without idling, so the provider's service listener must update the name as soon as
        // the service reports the change.
        assertEquals("French (France)", ProviderHost.fields(LANGUAGE).get("InkToTextLanguage").getAsString("name"));
        service.uninstallTextAssets("en_US", IGNORE);
        // The list refresh after the uninstall only shows once the main looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inkLanguages().contains("en_US:NotInstalled:false"));
    }

    @Test
    public void physicalKeyboardOffersKeyboardSettingsAction() {
        ContentValues field = ProviderHost.fields(LANGUAGE).get("PhysicalKeyboardLanguage");
        // The field opens a settings screen: its single option has id "action" and carries the
        // intent action as its label.
        assertEquals("intentaction", field.getAsString("display_type"));
        List<ContentValues> options = ProviderHost.options(LANGUAGE, "PhysicalKeyboardLanguage");
        assertEquals(List.of("action"), column(options, "id"));
        assertEquals(List.of("android.settings.HARD_KEYBOARD_SETTINGS"), column(options, "label"));
    }
}
