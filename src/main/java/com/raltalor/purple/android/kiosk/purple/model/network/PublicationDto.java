/*
 * Maps a publication element from XML: its own attributes, TOC settings, issues, subscriptions and
 * a wrapped property list, plus the display data inherited from DisplayDataDto. The Simple XML
 * parser fills the fields, and callers read or replace them through accessors that return the
 * stored lists directly. Equality and hashing first defer to the inherited display data, then add
 * every field declared here.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict=false the parser skips elements and attributes this class does not map rather than
 * failing.
 */
@Root(name = "publication", strict = false)
public class PublicationDto extends DisplayDataDto {

    /**
     * XML names for the publication's attributes and child elements, shared by the annotations
     * below.
     */
    public static final String PUBLICATION_ID = "publicationId";

    public static final String INDEX = "index";

    public static final String VERSION = "version";

    public static final String CURRENT_ISSUE_ID = "currentIssueId";

    public static final String PRINT_SUBSCRIPTION_ENABLED = "printSubscriptionEnabled";

    public static final String FREE_CONSUMABLE = "freeConsumable";

    public static final String FREE_CONSUMPTION_DAYS = "freeConsumptionDays";

    public static final String TOC_SETTINGS = "tocSettings";

    public static final String ISSUE = "issue";

    public static final String SUBSCRIPTION = "subscription";

    public static final String PROPERTIES = "properties";

    public static final String PROPERTY = "property";

    /**
     * Optional attributes left out of the XML keep Java defaults: null for the ids, 0 for numbers
     * and false for flags.
     */
    @Attribute(name = PUBLICATION_ID, required = false)
    private String mPublicationId;

    @Attribute(name = INDEX, required = false)
    private int mIndex;

    /**
     * Required: a publication without a version attribute fails to parse.
     */
    @Attribute(name = VERSION)
    private int mVersion;

    @Attribute(name = CURRENT_ISSUE_ID, required = false)
    private String mCurrentIssueId;

    @Attribute(name = PRINT_SUBSCRIPTION_ENABLED, required = false)
    private boolean mPrintSubscriptionEnabled;

    @Attribute(name = FREE_CONSUMABLE, required = false)
    private boolean mFreeConsumable;

    @Attribute(name = FREE_CONSUMPTION_DAYS, required = false)
    private int mFreeConsumptionDays;

    /**
     * Optional element. When the XML omits tocSettings, the field keeps this default of page
     * labels on and SMALL style. A tocSettings element present without attributes instead yields
     * labels off and a null style.
     */
    @Element(name = TOC_SETTINGS, required = false)
    private TocSettingsDto mTocSettings = new TocSettingsDto(true, TocStyle.SMALL);

    /**
     * Issue and subscription elements repeat directly under publication, with no wrapper.
     */
    @ElementList(inline = true, name = ISSUE, required = false)
    private List<IssueDto> mIssues = new ArrayList<>();

    @ElementList(inline = true, name = SUBSCRIPTION, required = false, type = SubscriptionDto.class)
    private List<SubscriptionDto> mSubscriptions = new ArrayList<>();

    /**
     * Not inline: the property entries must sit inside a single properties wrapper element.
     */
    @ElementList(entry = PROPERTY, name = PROPERTIES, required = false)
    private List<PropertyDto> mProperties = new ArrayList<>();

    public String getPublicationId() {
        return mPublicationId;
    }

    public void setPublicationId(String publicationId) {
        mPublicationId = publicationId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getCurrentIssueId() {
        return mCurrentIssueId;
    }

    public void setCurrentIssueId(String currentIssueId) {
        mCurrentIssueId = currentIssueId;
    }

    public boolean isPrintSubscriptionEnabled() {
        return mPrintSubscriptionEnabled;
    }

    public void setPrintSubscriptionEnabled(boolean printSubscriptionEnabled) {
        mPrintSubscriptionEnabled = printSubscriptionEnabled;
    }

    public boolean isFreeConsumable() {
        return mFreeConsumable;
    }

    public void setFreeConsumable(boolean freeConsumable) {
        mFreeConsumable = freeConsumable;
    }

    public int getFreeConsumptionDays() {
        return mFreeConsumptionDays;
    }

    public void setFreeConsumptionDays(int freeConsumptionDays) {
        mFreeConsumptionDays = freeConsumptionDays;
    }

    /**
     * May return null if null was set; equals and hashCode handle that case.
     */
    public TocSettingsDto getTocSettings() {
        return mTocSettings;
    }

    public void setTocSettings(TocSettingsDto tocSettings) {
        mTocSettings = tocSettings;
    }

    /**
     * The list getters return the stored list itself, so callers that modify it modify this
     * publication.
     */
    public List<IssueDto> getIssues() {
        return mIssues;
    }

    public void setIssues(List<IssueDto> issues) {
        mIssues = issues;
    }

    public List<SubscriptionDto> getSubscriptions() {
        return mSubscriptions;
    }

    public void setSubscriptions(List<SubscriptionDto> subscriptions) {
        mSubscriptions = subscriptions;
    }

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
        // Compares inherited display data first; a mismatch there ends the check before any
        // publication field is read.
        if (!super.equals(object)) {
            return false;
        }

        PublicationDto that = (PublicationDto) object;

        if (mIndex != that.mIndex) {
            return false;
        }
        if (mVersion != that.mVersion) {
            return false;
        }
        if (mPrintSubscriptionEnabled != that.mPrintSubscriptionEnabled) {
            return false;
        }
        if (mFreeConsumable != that.mFreeConsumable) {
            return false;
        }
        if (mFreeConsumptionDays != that.mFreeConsumptionDays) {
            return false;
        }
        if (mPublicationId != null ? !mPublicationId.equals(that.mPublicationId) : that.mPublicationId != null) {
            return false;
        }
        if (mCurrentIssueId != null ? !mCurrentIssueId.equals(that.mCurrentIssueId) : that.mCurrentIssueId != null) {
            return false;
        }
        if (mTocSettings != null ? !mTocSettings.equals(that.mTocSettings) : that.mTocSettings != null) {
            return false;
        }
        if (mIssues != null ? !mIssues.equals(that.mIssues) : that.mIssues != null) {
            return false;
        }
        if (mSubscriptions != null ? !mSubscriptions.equals(that.mSubscriptions) : that.mSubscriptions != null) {
            return false;
        }
        // Lists compare in order, so the same issues in another order make two publications
        // unequal.
        return mProperties != null ? mProperties.equals(that.mProperties) : that.mProperties == null;

    }

    @Override
    public int hashCode() {
        // Starts from the display-data hash, then folds in each field with multiplier 31, matching
        // the fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (mPublicationId != null ? mPublicationId.hashCode() : 0);
        result = 31 * result + mIndex;
        result = 31 * result + mVersion;
        result = 31 * result + (mCurrentIssueId != null ? mCurrentIssueId.hashCode() : 0);
        result = 31 * result + (mPrintSubscriptionEnabled ? 1 : 0);
        result = 31 * result + (mFreeConsumable ? 1 : 0);
        result = 31 * result + mFreeConsumptionDays;
        result = 31 * result + (mTocSettings != null ? mTocSettings.hashCode() : 0);
        result = 31 * result + (mIssues != null ? mIssues.hashCode() : 0);
        result = 31 * result + (mSubscriptions != null ? mSubscriptions.hashCode() : 0);
        result = 31 * result + (mProperties != null ? mProperties.hashCode() : 0);
        return result;
    }

}
