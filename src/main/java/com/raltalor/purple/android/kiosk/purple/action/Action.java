package com.raltalor.purple.android.kiosk.purple.action;

import android.os.Parcel;

import com.raltalor.purple.android.kiosk.purple.navigation.NavigationAction;

/** A navigation step that may follow a parent action; the parent is parcelled first. */
public abstract class Action implements NavigationAction {

    private final Action parentAction;

    protected Action(Action parentAction) {
        this.parentAction = parentAction;
    }

    protected Action(Parcel in) {
        this.parentAction = in.readParcelable(Action.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(parentAction, flags);
    }
}
