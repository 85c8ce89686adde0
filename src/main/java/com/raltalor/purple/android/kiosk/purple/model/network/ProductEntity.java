/*
 * Abstract base for Simple XML DTOs that carry a product id, adding it to whatever DisplayDataDto
 * already maps. The id is read from the productId attribute of a nested product element, which the
 * @Path annotation selects, rather than from an attribute on the DTO's own element.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;

/**
 * Base class for DTOs referencing a product, to be used by Simpleframework.
 */
public abstract class ProductEntity extends DisplayDataDto {

    public static final String PRODUCT_ID = "productId";

    public static final String PRODUCT = "product";

    /**
     * With required = false, parsing still succeeds when the product element or its attribute is
     * absent, and mProductId is left null.
     */
    @Attribute(name = PRODUCT_ID, required = false)
    @Path(PRODUCT)
    protected String mProductId;

    protected ProductEntity() {
        // intentionally empty
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String aProductId) {
        mProductId = aProductId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass fields are compared first; only then is the product id checked, with two
        // nulls counting as equal.
        if (!super.equals(o)) return false;

        final ProductEntity that = (ProductEntity) o;

        return !(mProductId != null ? !mProductId.equals(that.mProductId) : that.mProductId != null);

    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so that it matches the equals chain above.
        int result = super.hashCode();
        result = 31 * result + (mProductId != null ? mProductId.hashCode() : 0);
        return result;
    }
}
