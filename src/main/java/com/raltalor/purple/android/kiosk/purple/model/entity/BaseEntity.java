/*
 * Base of the kiosk entities that carry display data and a store product id. The ContentValues
 * constructor and toContentValues map the six stored fields to their columns, with description
 * stored as display_description. equals and hashCode use those same six fields, so two entities of
 * the same class loaded from the same row compare equal. The three price fields are filled only
 * through their setters, and neither the ContentValues constructor nor toContentValues touches
 * them.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Objects;

/**
 * A row with display data and a store product. The price fields come from the store and are not
 * stored.
 */
public abstract class BaseEntity extends BaseRecord {

    protected String name;
    protected String displayName;
    protected String description;
    protected String locale;
    protected String thumbnailUrl;
    protected String productId;

    protected String formattedPrice;
    protected String price;
    protected String currency;

    public BaseEntity() {
    }

    public BaseEntity(ContentValues values) {
        name = values.getAsString("name");
        displayName = values.getAsString("display_name");
        // The column name display_description matches the display description that KioskMapper
        // copies into this field.
        description = values.getAsString("display_description");
        locale = values.getAsString("locale");
        thumbnailUrl = values.getAsString("thumbnail_url");
        productId = values.getAsString("product_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        // BaseRecord's values go in first, and this class adds its six columns after them.
        super.toContentValues(cv);
        cv.put("name", name);
        cv.put("display_name", displayName);
        cv.put("display_description", description);
        cv.put("locale", locale);
        cv.put("thumbnail_url", thumbnailUrl);
        cv.put("product_id", productId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean hasProductId() {
        // TextUtils.isEmpty treats both null and "" as empty, so an entity with an empty product
        // id reports that it has none.
        return !TextUtils.isEmpty(productId);
    }

    /**
     * Only an entity with a store product can be bought.
     */
    public boolean isPurchasable() {
        return hasProductId();
    }

    public boolean isVisible() {
        // The base answer is true for every entity unless a subclass overrides it.
        return true;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Compares the stored fields only, not the store prices.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means entities of two different
        // subclasses are never equal, even when all six fields match.
        if (o == null || getClass() != o.getClass())
            return false;
        BaseEntity that = (BaseEntity) o;
        return Objects.equals(name, that.name) && Objects.equals(displayName, that.displayName)
                && Objects.equals(description, that.description) && Objects.equals(locale, that.locale)
                && Objects.equals(thumbnailUrl, that.thumbnailUrl) && Objects.equals(productId, that.productId);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, keeping the two consistent. Because the
        // setters change these fields, changing one while the entity is a key in a hash set or map
        // breaks lookups for it.
        return Objects.hash(name, displayName, description, locale, thumbnailUrl, productId);
    }
}
