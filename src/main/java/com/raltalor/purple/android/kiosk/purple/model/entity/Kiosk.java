/*
 * Holds the kiosk's publications, starting as an empty list, and a promo content that stays null
 * until set; setPublications keeps the given list itself, so later changes to it show here.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole kiosk: its publications and the optional promo content.
 */
public class Kiosk {

    private List<Publication> publications = new ArrayList<>();

    private PromoContent promoContent;

    public List<Publication> getPublications() {
        return publications;
    }

    public void setPublications(List<Publication> publications) {
        this.publications = publications;
    }

    public PromoContent getPromoContent() {
        return promoContent;
    }

    public void setPromoContent(PromoContent promoContent) {
        this.promoContent = promoContent;
    }
}
