/*
 * Maps a subscription element from XML onto ProductEntity: its id, visibility and unlocking flags,
 * ordering index, required duration and a wrapped property list. The Simple XML parser fills the
 * fields and ignores unmapped content. Accessors return and store values directly, including the
 * property list. Equality and hashing combine the ProductEntity result with every field declared
 * here.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "subscription", strict = false)
public class SubscriptionDto extends ProductEntity {

    /**
     * XML attribute and element names used by the annotations below.
     */
    public static final String SUBSCRIPTION_ID = "subscriptionId";

    public static final String UNLOCKS_ALL_CONTENT_DURING_PERIOD = "unlocksAllContentDuringPeriod";

    public static final String HIDDEN = "hidden";

    public static final String INDEX = "index";

    public static final String DURATION = "duration";

    public static final String PROPERTIES = "properties";

    public static final String PROPERTY = "property";

    /**
     * Optional attributes default to null, false or 0 when missing from the XML.
     */
    @Attribute(name = SUBSCRIPTION_ID, required = false)
    private String mSubscriptionId;

    @Attribute(name = UNLOCKS_ALL_CONTENT_DURING_PERIOD, required = false)
    private boolean mUnlocksAllContentDuringPeriod;

    @Attribute(name = HIDDEN, required = false)
    private boolean mHidden;

    @Attribute(name = INDEX, required = false)
    private int mIndex;

    /**
     * Required duration attribute, which the parser converts into a SubscriptionPeriod; a
     * subscription element without it fails to parse.
     */
    @Attribute(name = DURATION)
    private SubscriptionPeriod mSubscriptionPeriod;

    /**
     * Property entries sit inside a properties wrapper element; when the wrapper is absent the
     * list stays empty.
     */
    @ElementList(entry = PROPERTY, name = PROPERTIES, required = false)
    private List<PropertyDto> mProperties = new ArrayList<>();

    public String getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        mSubscriptionId = subscriptionId;
    }

    public boolean isUnlocksAllContentDuringPeriod() {
        return mUnlocksAllContentDuringPeriod;
    }

    public void setUnlocksAllContentDuringPeriod(boolean unlocksAllContentDuringPeriod) {
        mUnlocksAllContentDuringPeriod = unlocksAllContentDuringPeriod;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public void setSubscriptionPeriod(SubscriptionPeriod subscriptionPeriod) {
        mSubscriptionPeriod = subscriptionPeriod;
    }

    /**
     * Returns the live list, so changes the caller makes alter this subscription's equality and
     * hash.
     */
    public List<PropertyDto> getProperties() {
        return mProperties;
    }

    public void setProperties(List<PropertyDto> properties) {
        mProperties = properties;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // Delegates to ProductEntity for inherited state before comparing the fields of this
        // class.
        if (!super.equals(object)) {
            return false;
        }

        SubscriptionDto that = (SubscriptionDto) object;

        if (mUnlocksAllContentDuringPeriod != that.mUnlocksAllContentDuringPeriod) {
            return false;
        }
        if (mHidden != that.mHidden) {
            return false;
        }
        if (mIndex != that.mIndex) {
            return false;
        }
        if (mSubscriptionId != null ? !mSubscriptionId.equals(that.mSubscriptionId) : that.mSubscriptionId != null) {
            return false;
        }
        // Period values are compared by identity with !=, unlike the ids, which use equals.
        if (mSubscriptionPeriod != that.mSubscriptionPeriod) {
            return false;
        }
        return mProperties != null ? mProperties.equals(that.mProperties) : that.mProperties == null;
    }

    @Override
    public int hashCode() {
        // Starts from the ProductEntity hash and adds each field with multiplier 31, using 0 for
        // null references.
        int result = super.hashCode();
        result = 31 * result + (mSubscriptionId != null ? mSubscriptionId.hashCode() : 0);
        result = 31 * result + (mUnlocksAllContentDuringPeriod ? 1 : 0);
        result = 31 * result + (mHidden ? 1 : 0);
        result = 31 * result + mIndex;
        result = 31 * result + (mSubscriptionPeriod != null ? mSubscriptionPeriod.hashCode() : 0);
        result = 31 * result + (mProperties != null ? mProperties.hashCode() : 0);
        return result;
    }

}
