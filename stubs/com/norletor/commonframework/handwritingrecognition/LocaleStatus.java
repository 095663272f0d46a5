// Stand-in for com.norletor.commonframework (not in this repository): the state of one
// ink-to-text language, as the handwriting service sends it.
package com.norletor.commonframework.handwritingrecognition;

import android.os.Parcel;
import android.os.Parcelable;

public class LocaleStatus implements Parcelable {
    public enum InstallationStatus {
        NotInstalled, Installed
    }

    public final String locale;
    public final InstallationStatus installationStatus;
    public final String version;
    public final boolean isCurrent;
    public final long size;

    public LocaleStatus(String locale, InstallationStatus installationStatus, String version, boolean isCurrent, long size) {
        this.locale = locale;
        this.installationStatus = installationStatus;
        this.version = version;
        this.isCurrent = isCurrent;
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(locale);
        out.writeString(installationStatus.name());
        out.writeString(version);
        out.writeBoolean(isCurrent);
        out.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocaleStatus> CREATOR = new Creator<LocaleStatus>() {
        @Override
        public LocaleStatus createFromParcel(Parcel in) {
            return new LocaleStatus(in.readString(), InstallationStatus.valueOf(in.readString()),
                    in.readString(), in.readBoolean(), in.readLong());
        }

        @Override
        public LocaleStatus[] newArray(int size) {
            return new LocaleStatus[size];
        }
    };
}
