/*
 * Image widget model that keeps its image URL in the inherited url field and reports the type
 * "image".
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

public class ImageWidgetModel extends com.raltalor.purple.storytellingengine.android.widget.BaseWidgetModel {

    public String getImageUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        url = imageUrl;
    }

    @Override
    public String getType() {
        return "image";
    }
}
