/*
 * Holds the share text and external URL of one page and is parcelled inside Content. Its Parcel
 * constructor reads id, text and externalUrl in the order writeToParcel writes them.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

/**
 * How a page is shared: the text and the external URL given in the bundle.
 */
public class SharingProperties extends PKObject implements Parcelable {

    private String text;
    private String externalUrl;

    public SharingProperties() {
    }

    /**
     * A change to the field order here must also be made in writeToParcel, or the text would be
     * read into the wrong field.
     */
    protected SharingProperties(final Parcel in) {
        setId(in.readString());
        text = in.readString();
        externalUrl = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(final String externalUrl) {
        this.externalUrl = externalUrl;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getId());
        dest.writeString(text);
        dest.writeString(externalUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Content writes this object with writeParcelable, which stores the class name, and
     * readParcelable then finds this CREATOR through that name.
     */
    public static final Creator<SharingProperties> CREATOR = new Creator<SharingProperties>() {
        @Override
        public SharingProperties createFromParcel(final Parcel in) {
            return new SharingProperties(in);
        }

        @Override
        public SharingProperties[] newArray(final int size) {
            return new SharingProperties[size];
        }
    };
}
