/*
 * Immutable holder for a tutorial's JSON text and its language that can travel in a Parcel. The
 * private constructor leaves parse and CREATOR as the only ways to build one. parse checks the
 * text by building a JSONObject from it.
 */
package com.raltalor.purple.android.kiosk.purple.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel overview tutorial: its JSON config and the language it is shown in.
 */
public final class TutorialConfig implements Parcelable {
    public static final Creator<TutorialConfig> CREATOR = new Creator<TutorialConfig>() {
        @Override
        public TutorialConfig createFromParcel(Parcel in) {
            // Reads in the same order that writeToParcel writes, json then language. Swapping
            // either side would mix the two values up.
            return new TutorialConfig(in.readString(), in.readString());
        }

        @Override
        public TutorialConfig[] newArray(int size) {
            return new TutorialConfig[size];
        }
    };

    private final String json;
    private final String language;

    private TutorialConfig(String json, String language) {
        this.json = json;
        this.language = language;
    }

    /** Throws JSONException when the text is not a JSON object. */
    public static TutorialConfig parse(String json, String language) throws JSONException {
        // Stores the JSONObject's own serialization, so the input's formatting is not kept;
        // indented text, for example, comes back on one line.
        return new TutorialConfig(new JSONObject(json).toString(), language);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(language);
    }
}
