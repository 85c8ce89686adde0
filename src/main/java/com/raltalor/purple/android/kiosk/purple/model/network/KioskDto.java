/*
 * Top-level kiosk XML document: a list of publication elements and an optional promoContent
 * element. It has no base class, so equality and hash depend only on these two fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "kiosk", strict = false)
public class KioskDto {

    public static final String PUBLICATION = "publication";

    public static final String PROMO_CONTENT = "promoContent";

    /**
     * inline = true means publication elements sit directly under kiosk with no wrapper element;
     * each one is read as a PublicationDto, and when none are present the initial empty list
     * remains.
     */
    @ElementList(inline = true, name = PUBLICATION, required = false, type = PublicationDto.class)
    private List<PublicationDto> mPublications = new ArrayList<PublicationDto>();

    @Element(name = PROMO_CONTENT, required = false)
    private PromoContentDto mPromoContent;

    /**
     * Returns the live list, not a copy.
     */
    public List<PublicationDto> getPublications() {
        return mPublications;
    }

    public void setPublications(List<PublicationDto> publications) {
        mPublications = publications;
    }

    public PromoContentDto getPromoContent() {
        return mPromoContent;
    }

    public void setPromoContent(PromoContentDto promoContent) {
        mPromoContent = promoContent;
    }

    /**
     * Two kiosks are equal when their publication lists match element by element in the same order
     * and their promo content matches, with null matching only null.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        KioskDto kioskDto = (KioskDto) other;

        if (mPublications != null ? !mPublications
                .equals(kioskDto.mPublications)
                : kioskDto.mPublications != null) {
            return false;
        }
        return !(mPromoContent != null ? !mPromoContent
                .equals(kioskDto.mPromoContent) : kioskDto.mPromoContent != null);
    }

    @Override
    public int hashCode() {
        int result = mPublications != null ? mPublications.hashCode() : 0;
        result = 31 * result
                + (mPromoContent != null ? mPromoContent.hashCode() : 0);
        return result;
    }
}
