/*
 * A settings option keyed by a locale id, carrying status, version, a current-locale flag and a
 * size. The constructor copies each value into a private field for toString and into the option's
 * typed values under fixed keys. The status field's "" initializer is always overwritten by the
 * constructor argument.
 */
package com.norletor.localesettingsprovider;

import com.norletor.settingsprovider.SettingsExtendedOption;

public class LanguageOptionInfo extends SettingsExtendedOption {
		private String  locale; 
		private String status = "";
		private String version ; 
		private Boolean isCurrent;
		private long size;
		
		public LanguageOptionInfo(String locale, String status, String version, boolean isCurrent, long size) {
			super(locale);
			this.locale = locale;
			this.status = status; 
			this.version = version ; 
			this.isCurrent = isCurrent ; 
			this.size = size; 
			
			// Consumers read these keys, "locale_id", "status", "version", "isCurrent" and "size",
			// not the private fields.
			setString("locale_id",locale);
			setString("status", status);
			setString("version", version);
			setBoolean("isCurrent", isCurrent);
			setLong("size", size);
		}

		@Override
		public String toString() {
			return "LanguageOptionInfo{" +
					"locale='" + locale + '\'' +
					", status='" + status + '\'' +
					", version='" + version + '\'' +
					", isCurrent=" + isCurrent +
					", size=" + size +
					'}';
		}
	}
