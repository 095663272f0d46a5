/*
 * Exposes the device country as one string field, "country", in the "system" category, and reads
 * and writes it through AdvancedSettings using the provider's context. The field is registered in
 * onCreate, and the get and set overrides answer only for that field name.
 */
package com.norletor.localesettingsprovider;

import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

import java.util.List;

public class CountrySettingsProvider extends BaseSMARTSettingProvider {
    public CountrySettingsProvider() {
        super(R.string.display_name_country_section);
    }

    @Override
    protected String getCategoryID() {
        return "system";
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        setProviderLockdownBehavior(LockdownBehavior.Accessible);
        // The single field is a plain string with label resource 0 and no display type or options.
        // Its value comes entirely from getFieldValue below.
        addField(FieldInfo.Type.String, "country", 0);
        setIconResource(R.drawable.ic_settings_country);
        return true;
    }

    @Override
    protected String getDisplayFragment() {
        return "country";
    }

    @Override
	public Object getFieldValue(String fieldName) {
        if ("country".equals(fieldName)) {
            return AdvancedSettings.getCountry(getContext(), null);
        }
        // Any field name other than "country" yields null, so the base class gets no value for
        // unknown fields.
        return null;
    }

    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        if ("country".equals(fieldName)) {
            // The incoming object is turned into its string form before storing. Whether the store
            // succeeded comes straight from AdvancedSettings.setCountry.
            return AdvancedSettings.setCountry(getContext(),value.toString() );
        }
        return false;
    }

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldName) {
        // Defers to the base class, so no country choices are supplied here.
        return super.getFieldOptions(fieldName);
    }

    @Override
    protected int getPriorityInCategory() {
        // Orders this provider within the "system" category. The date and time provider uses 300.
        return 500;
    }
}
