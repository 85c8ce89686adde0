/*
 * Holds a loaded bundle as its page Index and its list of Navigations; BundleUtils.loadBundle
 * takes it from the bean with id "bundle" in bundle.xml. Both fields start non-null, and
 * setNavigation turns null into an empty list so BundleUtils.getNavigation can loop without a
 * check. The Parcel constructor reads id, index and navigations in writeToParcel's order.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded issue: its page index and its navigations.
 */
public class ContentBundle extends PKObject implements Parcelable {

    private Index index = new Index();
    private List<Navigation> navigation = new ArrayList<>();

    public ContentBundle() {
    }

    protected ContentBundle(final Parcel in) {
        setId(in.readString());
        // The index is written with writeParcelable, which records its class name, so it is read
        // with readParcelable and Index's loader; a null index round-trips as null.
        index = in.readParcelable(Index.class.getClassLoader());
        // A typed list is written without class names, so Navigation.CREATOR must be given
        // explicitly here.
        navigation = in.createTypedArrayList(Navigation.CREATOR);
    }

    public Index getIndex() {
        return index;
    }

    public void setIndex(final Index index) {
        this.index = index;
    }

    public List<Navigation> getNavigation() {
        return navigation;
    }

    public void setNavigation(final List<Navigation> navigation) {
        this.navigation = navigation != null ? navigation : new ArrayList<Navigation>();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getId());
        dest.writeParcelable(index, flags);
        dest.writeTypedList(navigation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentBundle> CREATOR = new Creator<ContentBundle>() {
        @Override
        public ContentBundle createFromParcel(final Parcel in) {
            return new ContentBundle(in);
        }

        @Override
        public ContentBundle[] newArray(final int size) {
            return new ContentBundle[size];
        }
    };
}
