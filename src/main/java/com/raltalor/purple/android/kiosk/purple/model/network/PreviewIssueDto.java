/*
 * Maps the preview XML element nested in an issue, adding an optional nodeId attribute to
 * AbstractContentDto.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "preview", strict = false)
public class PreviewIssueDto extends AbstractContentDto {

    public static final String NODE_ID = "nodeId";

    @Attribute(name = NODE_ID, required = false)
    private String mNodeId;

    public String getNodeId() {
        return mNodeId;
    }

    public void setNodeId(String nodeId) {
        mNodeId = nodeId;
    }

    /**
     * Equality needs the inherited AbstractContentDto state to match and then nodeId; hashCode
     * folds nodeId onto the inherited hash h as 31*h + n, where n is 0 when nodeId is null.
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

        PreviewIssueDto that = (PreviewIssueDto) other;

        return !(mNodeId != null ? !mNodeId.equals(that.mNodeId)
                : that.mNodeId != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mNodeId != null ? mNodeId.hashCode() : 0);
        return result;
    }
}
