/*
 * Holds a subscription's start and end times, the issue ids it grants, and an invalid-receipt
 * value. It converts to and from JSON through Gson with parse and toJson, and to and from Android
 * parcels. The Parcel constructor and writeToParcel must handle the four fields in the same order,
 * because a parcel carries no field names. isActive reads only endDate and the clock.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Subscription implements Parcelable {

    /**
     * Final and created empty so the Parcel constructor can read into it in place;
     * getAvailableIssues exposes only a read-only view.
     */
    @SerializedName("availableIssues")
    private final List<String> availableIssues = new ArrayList<>();

    @SerializedName("startDate")
    private long startDate;

    @SerializedName("endDate")
    private long endDate;

    @SerializedName("invalidReceiptPart")
    private String invalidReceiptPart;

    /**
     * Gives Gson a no-argument constructor, so field initialisers, including the empty list, run
     * before the JSON values are filled in.
     */
    private Subscription() {
    }

    public Subscription(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Reads back in exactly the order writeToParcel writes: startDate, endDate, the issue list,
     * then invalidReceiptPart. Swapping any step on one side only shifts every later read onto the
     * wrong bytes.
     */
    private Subscription(Parcel source) {
        // note: this order is important
        startDate = source.readLong();
        endDate = source.readLong();
        // readList appends into the existing, still empty list and uses the String class loader to
        // rebuild its elements.
        source.readList(availableIssues, String.class.getClassLoader());
        invalidReceiptPart = source.readString();
    }

    /**
     * Builds a new Gson per call; a null json argument yields null rather than an instance.
     */
    public static Subscription parse(String json) {
        return new Gson().fromJson(json, Subscription.class);
    }

    public List<String> getAvailableIssues() {
        return Collections.unmodifiableList(availableIssues);
    }

    public String getInvalidReceiptPart() {
        return invalidReceiptPart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Subscription that = (Subscription) o;

        if (startDate != that.startDate) return false;
        if (endDate != that.endDate) return false;
        if (availableIssues != null ? !availableIssues.equals(that.availableIssues) : that.availableIssues != null)
            return false;
        return !(invalidReceiptPart != null ? !invalidReceiptPart.equals(that.invalidReceiptPart) : that.invalidReceiptPart != null);

    }

    @Override
    public int hashCode() {
        // Folds each 64-bit time into an int by XOR-ing its high and low halves, the same scheme
        // Long.hashCode uses.
        int result = (int) (startDate ^ (startDate >>> 32));
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        result = 31 * result + (availableIssues != null ? availableIssues.hashCode() : 0);
        result = 31 * result + (invalidReceiptPart != null ? invalidReceiptPart.hashCode() : 0);
        return result;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public boolean isActive() {
        // An endDate of 0 means no end, so the result is true whatever the clock says. Otherwise
        // the subscription is active strictly before endDate in wall-clock milliseconds: with
        // endDate 1000, a time of 999 is active and 1000 is not. startDate is never consulted.
        return endDate == 0 || System.currentTimeMillis() < endDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no content flags to
        // report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // note: this order is important
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeList(availableIssues);
        dest.writeString(invalidReceiptPart);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a parcel; it
     * delegates to the private Parcel constructor.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {

        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
