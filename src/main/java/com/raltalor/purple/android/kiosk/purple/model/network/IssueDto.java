/*
 * Maps an XML issue element onto AbstractContentDto: identifier and alias attributes, paid and
 * locked flags, an optional nested preview element and an optional properties wrapper of property
 * entries. Simple fills the fields when parsing and reads them when writing, matching XML by the
 * names in the constants, so changing a constant changes which XML is matched. The preview is
 * itself a content DTO, and the property list holds PropertyDto name/value pairs.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "issue", strict = false)
public class IssueDto extends AbstractContentDto {

    public static final String ISSUE_ID = "issueId";

    public static final String EXTERNAL_ISSUE_ID = "externalIssueId";

    public static final String PAID = "paid";

    public static final String LOCKED = "locked";

    public static final String PREVIEW = "preview";

    public static final String PROPERTIES = "properties";

    public static final String ALIAS = "alias";

    public static final String PROPERTY = "property";

    @Attribute(name = ISSUE_ID, required = false)
    private String mIssueId;

    @Attribute(name = EXTERNAL_ISSUE_ID, required = false)
    private String mExternalIssueId;

    @Attribute(name = ALIAS, required = false)
    private String mAlias;

    /**
     * The primitive flags read false when their attributes are missing, so a missing flag and an
     * explicit false look the same.
     */
    @Attribute(name = PAID, required = false)
    private boolean mPaidContent;

    @Attribute(name = LOCKED, required = false)
    private boolean mLockedContent;

    /**
     * Nested preview element; null when the issue has none.
     */
    @Element(name = PREVIEW, required = false)
    protected PreviewIssueDto mPreviewIssue;

    /**
     * Expects a properties wrapper holding property entries; the list starts empty, so it stays
     * empty rather than null when the wrapper is absent, unless setProperties is given null.
     */
    @ElementList(entry = PROPERTY, name = PROPERTIES, required = false)
    private List<PropertyDto> mProperties = new ArrayList<PropertyDto>();

    public String getIssueId() {
        return mIssueId;
    }

    public void setIssueId(String issueId) {
        mIssueId = issueId;
    }

    public String getExternalIssueId() {
        return mExternalIssueId;
    }

    public void setExternalIssueId(String externalIssueId) {
        mExternalIssueId = externalIssueId;
    }

    @Override
    public boolean isPaidContent() {
        return mPaidContent;
    }

    public void setPaidContent(boolean paidContent) {
        mPaidContent = paidContent;
    }

    @Override
    public boolean isLockedContent() {
        return mLockedContent;
    }

    public void setLockedContent(boolean lockedContent) {
        mLockedContent = lockedContent;
    }

    public PreviewIssueDto getPreviewIssue() {
        return mPreviewIssue;
    }

    public void setPreviewIssue(PreviewIssueDto previewIssue) {
        mPreviewIssue = previewIssue;
    }

    /**
     * Returns the live list, so changes made by a caller alter this object and its equality and
     * hash.
     */
    public List<PropertyDto> getProperties() {
        return mProperties;
    }

    public void setProperties(List<PropertyDto> properties) {
        mProperties = properties;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    /**
     * Compares inherited state first, then the flags, issue id, alias, preview and properties;
     * externalIssueId is not compared, so two issues that differ only there are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        IssueDto issueDto = (IssueDto) other;

        if (mPaidContent != issueDto.mPaidContent) {
            return false;
        }
        if (mLockedContent != issueDto.mLockedContent) {
            return false;
        }
        if (mIssueId != null ? !mIssueId.equals(issueDto.mIssueId)
                : issueDto.mIssueId != null) {
            return false;
        }
        if (mAlias != null ? !mAlias.equals(issueDto.mAlias)
                : issueDto.mAlias != null) {
            return false;
        }
        if (mPreviewIssue != null ? !mPreviewIssue
                .equals(issueDto.mPreviewIssue) : issueDto.mPreviewIssue != null) {
            return false;
        }
        return !(mProperties != null ? !mProperties.equals(issueDto.mProperties)
                : issueDto.mProperties != null);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with each boolean adding 1 or 0 at its 31-times step;
        // externalIssueId is left out, as it is in equals.
        int result = super.hashCode();
        result = 31 * result + (mIssueId != null ? mIssueId.hashCode() : 0);
        result = 31 * result + (mAlias != null ? mAlias.hashCode() : 0);
        result = 31 * result + (mPaidContent ? 1 : 0);
        result = 31 * result + (mLockedContent ? 1 : 0);
        result = 31 * result + (mPreviewIssue != null ? mPreviewIssue.hashCode()
                : 0);
        result = 31 * result + (mProperties != null ? mProperties.hashCode() : 0);
        return result;
    }
}
