package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The optional <promoContent> of the kiosk: content with bundles and assets, like an issue.
 */
@Root(name = KioskDto.PROMO_CONTENT, strict = false)
public class PromoContentDto extends AbstractContentDto {

    public static final String PROMO_CONTENT_ID = "promoContentId";

    @Attribute(name = PROMO_CONTENT_ID, required = false)
    private String mPromoContentId;

    public String getPromoContentId() {
        return mPromoContentId;
    }
}
