/*
 * Parcelable holder for an update-check result: a download URL, a version string, content text and
 * two flags. A Parcel is read back by position, so writeToParcel and the Parcel constructor must
 * use the same field order: apkUrl, version, content, update, forceUpdate. CREATOR rebuilds
 * instances through that constructor.
 */
package com.ralvelix.app.store.checkupdate;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckVersion implements Parcelable {

    public boolean forceUpdate;
    public String content;
    public String apkUrl;
    public String version;
    public boolean update;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getContent() {
        return content;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apkUrl);
        dest.writeString(this.version);
        dest.writeString(this.content);
        // Booleans travel as single bytes, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.update ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
    }

    public CheckVersion() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two string reads would silently
     * swap their values, for example giving version the URL.
     */
    public CheckVersion(Parcel in) {
        this.apkUrl = in.readString();
        this.version = in.readString();
        this.content = in.readString();
        this.update = in.readByte() != 0;
        this.forceUpdate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CheckVersion> CREATOR = new Parcelable.Creator<CheckVersion>() {
        @Override
        public CheckVersion createFromParcel(Parcel source) {return new CheckVersion(source);}

        @Override
        public CheckVersion[] newArray(int size) {return new CheckVersion[size];}
    };
}
