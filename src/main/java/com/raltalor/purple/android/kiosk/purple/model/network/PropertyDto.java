/*
 * Maps one property XML element, a name/value pair held in two attributes, as collected in
 * IssueDto's properties list.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "property", strict = false)
public class PropertyDto {

    public static final String NAME = "name";

    public static final String VALUE = "value";

    /**
     * Both attributes keep Simple's default required = true, so parsing a property element that
     * lacks name or value fails instead of leaving a null field.
     */
    @Attribute(name = NAME)
    protected String mName;

    @Attribute(name = VALUE)
    protected String mValue;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Equality and hash use name and value together, so duplicate pairs compare equal, and
     * IssueDto's property lists compare by content.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        PropertyDto that = (PropertyDto) other;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }
        return !(mValue != null ? !mValue.equals(that.mValue)
                : that.mValue != null);
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }
}
