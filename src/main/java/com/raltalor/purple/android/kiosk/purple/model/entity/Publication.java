/*
 * Maps a kiosk publication to and from its database row and builds its JSON form for the
 * storefront API. Both ContentValues paths use the same column names after the inherited columns,
 * and toContentValues then removes product_id from what the inherited part wrote. The child lists
 * and toc settings start empty or new and are held for callers to fill; toContentValues writes
 * none of them, while toJson includes the properties, which hasProperty also searches.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication of the kiosk (table publications). Its issues, subscriptions, properties,
 * thumbnails and toc settings are stored in their own tables.
 */
public class Publication extends BaseEntity {

    private String id;
    /**
     * Stored in the sort_index column and sent as index in the JSON, like an item's index.
     */
    private int sortOrder;
    private int version;
    /**
     * Id of the publication's current issue, kept as a column and sent as currentIssueId; no Issue
     * object is resolved here.
     */
    private String currentIssueId;
    private boolean printSubscriptionEnabled;
    private boolean freeConsumable;
    private int freeConsumptionDays;

    private List<Issue> issues = new ArrayList<>();
    private List<Subscription> subscriptions = new ArrayList<>();
    private List<Property2> properties = new ArrayList<>();
    private List<ContentItem> thumbnails = new ArrayList<>();
    /**
     * Starts as a fresh TocSettings, so getTocSettings returns non-null until a setter replaces
     * it.
     */
    private TocSettings tocSettings = new TocSettings();

    public Publication() {
    }

    public Publication(ContentValues values) {
        super(values);
        id = values.getAsString("id");
        sortOrder = ValueParser.getInt(values, "sort_index", 0);
        version = ValueParser.getInt(values, "version", 0);
        currentIssueId = values.getAsString("current_issue_id");
        printSubscriptionEnabled = ValueParser.getBoolean(values, "print_subscription_enabled", false);
        freeConsumable = ValueParser.getBoolean(values, "free_consumable", false);
        freeConsumptionDays = ValueParser.getInt(values, "free_consumption_days", 0);
    }

    /**
     * The publications table has no product column.
     */
    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        // The removal comes after the super call so that whatever the inherited part put under
        // product_id is dropped before this row's own columns are added.
        cv.remove("product_id");
        cv.put("id", id);
        cv.put("sort_index", sortOrder);
        cv.put("version", version);
        cv.put("current_issue_id", currentIssueId);
        // Flags are written as 1 or 0.
        cv.put("print_subscription_enabled", printSubscriptionEnabled ? 1 : 0);
        cv.put("free_consumable", freeConsumable ? 1 : 0);
        cv.put("free_consumption_days", freeConsumptionDays);
    }

    /**
     * Builds the JSON form for the storefront web API, with the kiosk feed's attribute names.
     */
    public JSONObject toJson() {
        // A JSONException from any put is rethrown as a RuntimeException.
        try {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "publicationId", id);
            JsonUtils.put(json, "name", name);
            JsonUtils.put(json, "displayName", displayName);
            JsonUtils.put(json, "displayDescription", description);
            JsonUtils.put(json, "thumbnailURL", thumbnailUrl);
            JsonUtils.put(json, "currentIssueId", currentIssueId);
            json.put("index", sortOrder);
            json.put("version", version);
            json.put("printSubscriptionEnabled", printSubscriptionEnabled);
            json.put("freeConsumable", freeConsumable);
            json.put("freeConsumptionDays", freeConsumptionDays);
            JSONArray propertiesArray = new JSONArray();
            // Each property becomes a name/value object, in list order.
            for (Property2 property : properties) {
                propertiesArray.put(property.toJson());
            }
            json.put("properties", propertiesArray);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting publication to json", e);
        }
    }

    /**
     * True if the publication has a property with this name and value.
     */
    public boolean hasProperty(String key, String value) {
        // Linear scan that stops at the first match. Both key and value must be non-null, since
        // equals is called on them; a property whose own name or value is null simply does not
        // match.
        for (Property2 property : properties) {
            // Matching is exact: hasProperty("x", "1") misses a property stored as x with value
            // 01.
            if (key.equals(property.getKey()) && value.equals(property.getValue())) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public void setCurrentIssueId(String currentIssueId) {
        this.currentIssueId = currentIssueId;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public void setPrintSubscriptionEnabled(boolean printSubscriptionEnabled) {
        this.printSubscriptionEnabled = printSubscriptionEnabled;
    }

    public boolean isFreeConsumable() {
        return freeConsumable;
    }

    public void setFreeConsumable(boolean freeConsumable) {
        this.freeConsumable = freeConsumable;
    }

    public int getFreeConsumptionDays() {
        return freeConsumptionDays;
    }

    public void setFreeConsumptionDays(int freeConsumptionDays) {
        this.freeConsumptionDays = freeConsumptionDays;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Property2> getProperties() {
        return properties;
    }

    /**
     * Setters keep the list passed in, not a copy, so later changes to it are seen here and
     * hasProperty reads whatever list was last set.
     */
    public void setProperties(List<Property2> properties) {
        this.properties = properties;
    }

    public List<ContentItem> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<ContentItem> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public TocSettings getTocSettings() {
        return tocSettings;
    }

    public void setTocSettings(TocSettings tocSettings) {
        this.tocSettings = tocSettings;
    }
}
