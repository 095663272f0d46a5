/*
 * Checks the country provider through ProviderHost, as the settings app would reach it. It checks
 * the provider row's metadata and that the only field is "country". It checks that reads follow
 * the AdvancedSettings.COUNTRY global setting, and that writes to that field land there while
 * writes to an unknown field are refused.
 */
package com.norletor.localesettingsprovider;

import static com.norletor.localesettingsprovider.ProviderHost.COUNTRY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.Settings;

import com.norletor.commonframework.provider.AdvancedSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountrySettingsProviderTest {
    @Test
    public void listsProviderAndCountryField() {
        ContentValues provider = ProviderHost.provider(COUNTRY);
        assertEquals("Country", provider.getAsString("display_name"));
        assertEquals("system", provider.getAsString("category"));
        assertEquals("country", provider.getAsString("fragment"));
        assertEquals(500, (int) provider.getAsInteger("priority"));
        assertEquals(R.drawable.ic_settings_country, (int) provider.getAsInteger("icon"));
        // The field list must be exactly this one id.
        assertEquals(List.of("country"), List.copyOf(ProviderHost.fields(COUNTRY).keySet()));
    }

    @Test
    public void readsCountry() {
        // The value is written straight into Settings.Global, so the provider's answer must come
        // from that setting.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                AdvancedSettings.COUNTRY, "NO");
        assertEquals("NO", ProviderHost.value(COUNTRY, "country"));
    }

    @Test
    public void setsCountryAndRefusesUnknownField() {
        assertTrue(ProviderHost.set(COUNTRY, "country", "SE"));
        // Confirms the write reached the setting that AdvancedSettings reads, not only the
        // provider's own reply.
        assertEquals("SE", AdvancedSettings.getCountry(RuntimeEnvironment.getApplication(), null));
        // An unknown field id makes update report something other than one row, and the next line
        // shows that the stored value is left as it was.
        assertFalse(ProviderHost.set(COUNTRY, "region", "DK"));
        assertEquals("SE", ProviderHost.value(COUNTRY, "country"));
    }
}
