/*
 * Maps an XML asset element, keeping only its optional assetId attribute; strict = false lets
 * Simple skip any other attributes or child elements.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "asset", strict = false)
public class AssetDto extends VersionedResource {

    public static final String ASSET_ID = "assetId";

    @Attribute(name = ASSET_ID, required = false)
    protected String mAssetId;

    public String getAssetId() {
        return mAssetId;
    }

    public void setAssetId(String assetId) {
        mAssetId = assetId;
    }

    /**
     * Equality and hash use assetId alone, not inherited VersionedResource state; two assets with
     * no id are equal and both hash to 0.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AssetDto assetDto = (AssetDto) other;

        return !(mAssetId != null ? !mAssetId.equals(assetDto.mAssetId) : assetDto.mAssetId != null);
    }

    @Override
    public int hashCode() {
        return mAssetId != null ? mAssetId.hashCode() : 0;
    }
}
