/*
 * Represents a purchasable subscription: its id, billing period, whether it unlocks all content,
 * visibility, sort position, owning publication id and a list of properties. It is read from and
 * written to ContentValues for storage, with booleans stored as 1 or 0, and exported as a
 * JSONObject by toJson, which turns each property into JSON through the property's own toJson. The
 * name, product id and price fields used in toJson are inherited and appear only in the JSON
 * output here.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends BaseEntity {

    private String subscriptionId;

    private SubscriptionPeriod period;

    /**
     * The boxed flags default to FALSE and the sort index to 0, so unboxing them in
     * toContentValues and in the getters does not fail on a new instance; the ContentValues
     * constructor passes the same defaults to ValueParser.
     */
    private Boolean unlocksAllContentDuringPeriod = Boolean.FALSE;

    private Boolean hidden = Boolean.FALSE;

    private Integer sortIndex = 0;

    private String publicationId;

    /**
     * Starts empty; setProperties stores the given list reference itself, so the caller's list is
     * kept and later changes to it show here.
     */
    private List<Property2> properties = new ArrayList<Property2>();

    /**
     * Set only by setOffer; neither the ContentValues output nor the JSON output includes it.
     */
    private Publication offer;

    public Subscription() {
        super();
    }

    public Subscription(ContentValues values) {
        super(values);

        subscriptionId = values.getAsString("id");
        // The period is parsed from its stored string by SubscriptionPeriod.fromValue, and
        // toContentValues writes it back with getPeriod().
        period = SubscriptionPeriod.fromValue(values.getAsString("period"));
        unlocksAllContentDuringPeriod = ValueParser.getBoolean(values,
                "unlocks_all_content_during_period", Boolean.FALSE);
        hidden = ValueParser
                .getBoolean(values, "hidden", Boolean.FALSE);
        sortIndex = ValueParser
                .getInt(values, "sort_index", 0);
        publicationId = values.getAsString("publication_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);

        cv.put("id", subscriptionId);
        // period must be set before this call because getPeriod() is called on it directly, and
        // the Boolean flags are unboxed, so they must not be null either.
        cv.put("period", period.getPeriod());
        cv.put("unlocks_all_content_during_period",
                unlocksAllContentDuringPeriod ? 1 : 0);
        cv.put("hidden", hidden ? 1 : 0);
        cv.put("sort_index", sortIndex);
        cv.put("publication_id", publicationId);
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "name", name);
            JsonUtils.put(jsonObject, "productId", productId);
            // The JSON keys differ from the storage columns: the period goes out as duration and
            // sortIndex as index.
            JsonUtils.put(jsonObject, "duration", period.getPeriod());
            jsonObject.put("hidden", hidden);
            jsonObject.put("unlocksAllContentDuringPeriod",
                    unlocksAllContentDuringPeriod);
            jsonObject.put("index", sortIndex);
            JsonUtils.put(jsonObject, "formattedPrice", formattedPrice);
            JsonUtils.put(jsonObject, "price", price);
            JsonUtils.put(jsonObject, "currency", currency);

            JSONArray propertiesArray = new JSONArray();
            for (int i = 0, size = properties.size(); i < size; i++) {
                Property2 property = properties.get(i);
                propertiesArray.put(property.toJson());
            }
            jsonObject.put("properties", propertiesArray);

            return jsonObject;
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so the caller gets either a complete object
            // or an exception, never a partly filled one.
            throw new RuntimeException("Error converting subscription to json",
                    e);
        }
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }

    public void setPeriod(SubscriptionPeriod period) {
        this.period = period;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isUnlocksAllContentDuringPeriod() {
        return unlocksAllContentDuringPeriod;
    }

    public void setUnlocksAllContentDuringPeriod(
            boolean unlocksAllContentDuringPeriod) {
        this.unlocksAllContentDuringPeriod = unlocksAllContentDuringPeriod;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isVisible() {
        // Visibility here depends on the hidden flag alone.
        return !hidden;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public List<Property2> getProperties() {
        // A read-only view: callers cannot add or remove properties through it, but it reflects
        // later changes to the backing list.
        return Collections.unmodifiableList(properties);
    }

    public void setProperties(List<Property2> properties) {
        this.properties = properties;
    }

    public Publication getOffer() {
        return offer;
    }

    public void setOffer(Publication offer) {
        this.offer = offer;
    }

    /**
     * Compares inherited state through super.equals, then id, period by reference, the two flags,
     * the sort index and the publication id; properties and offer are not compared. subscriptionId
     * must be non-null on this object because it is dereferenced without a check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        Subscription that = (Subscription) o;

        if (!subscriptionId.equals(that.subscriptionId))
            return false;
        if (period != that.period)
            return false;
        if (unlocksAllContentDuringPeriod != null ? !unlocksAllContentDuringPeriod
                .equals(that.unlocksAllContentDuringPeriod)
                : that.unlocksAllContentDuringPeriod != null)
            return false;
        if (hidden != null ? !hidden.equals(that.hidden) : that.hidden != null)
            return false;
        if (sortIndex != null ? !sortIndex.equals(that.sortIndex)
                : that.sortIndex != null)
            return false;
        return !(publicationId != null ? !publicationId
                .equals(that.publicationId) : that.publicationId != null);

    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals onto the inherited hash, multiplying by 31 at each step;
        // a null field adds 0, except subscriptionId, which is hashed directly.
        int result = super.hashCode();
        result = 31 * result + subscriptionId.hashCode();
        result = 31 * result + (period != null ? period.hashCode() : 0);
        result = 31
                * result
                + (unlocksAllContentDuringPeriod != null ? unlocksAllContentDuringPeriod
                .hashCode() : 0);
        result = 31 * result + (hidden != null ? hidden.hashCode() : 0);
        result = 31 * result + (sortIndex != null ? sortIndex.hashCode() : 0);
        result = 31 * result
                + (publicationId != null ? publicationId.hashCode() : 0);
        return result;
    }
}
