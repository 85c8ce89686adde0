/*
 * Holds a kiosk code, stored upper-cased, together with a timestamp. Equality and hashing use only
 * the code, so a set of these keeps one entry per code whatever the times. Gson reads instances
 * through CodeDeserializer, and collectionType lets it read a whole Set. TimeComparator sorts
 * codes newest first.
 */
package com.raltalor.purple.android.kiosk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

/**
 * Representation of a kiosk code.
 */
public class KioskCode {

    @SerializedName("code")
    private final String code;

    @SerializedName("time")
    private final long time;

    public KioskCode(String code) {
        this(code, System.currentTimeMillis());
    }

    public KioskCode(String code, long time) {
        // Upper-casing with a fixed English locale keeps the stored form the same on every device
        // locale; a null code throws NullPointerException here.
        this.code = code.toUpperCase(Locale.ENGLISH);
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KioskCode kioskCode = (KioskCode) o;

        // The time is ignored, so "abc" saved at 5 and "ABC" saved at 9 are equal and hash alike.
        if (this.code != null ? !this.code.equals(kioskCode.code) : kioskCode.code != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.code != null ? this.code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[code=" + this.code + ", time=" + this.time + "]";
    }

    /**
     * Returns the kiosk code.
     *
     * @return The kiosk code.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Matches ignoring case, so "abc" finds a stored "ABC"; a null code argument throws
     * NullPointerException, and an empty collection gives false.
     */
    public static boolean containsCode(Collection<KioskCode> collection, String code) {
        for (KioskCode kioskCode : collection) {
            if (code.equalsIgnoreCase(kioskCode.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gson type token for reading a JSON array as Set<KioskCode>.
     */
    public static Type collectionType = new TypeToken<Set<KioskCode>>() {
    }.getType();

    public static class CodeDeserializer implements JsonDeserializer<KioskCode> {

        @Override
        public KioskCode deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parse(json, typeOfT, context);
        }

        public KioskCode parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Both "code" and "time" must be present, or get returns null and the following call
            // throws NullPointerException.
            String code = jsonObject.get("code").getAsString();
            long time = jsonObject.get("time").getAsLong();
            return new KioskCode(code, time);
        }
    }

    public static class TimeComparator implements Comparator<KioskCode> {

        @Override
        public int compare(KioskCode o1, KioskCode o2) {
            return compareByTime(o1, o2);
        }

        public int compareByTime(KioskCode code1, KioskCode code2) {
            // Arguments are swapped, so the order is descending: times 5 and 9 put the code at 9
            // first.
            return Long.valueOf(code2.time).compareTo(code1.time);
        }
    }
}
