/*
 * Read by Simple XML from an image element; strict=false lets unknown attributes and elements be
 * ignored.
 */
package com.raltalor.purple.android.app.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** An image of the menu header or footer; url names a file of the app resources, sizes are in dp. */
@Root(name = "image", strict = false)
public class ImageNavigationItem extends NavigationItem {

    /**
     * Required: an image element without url fails to parse.
     */
    @Attribute
    private String url;
    @Attribute(required = false)
    private String backgroundColor;
    @Attribute(required = false)
    private int height;
    /**
     * paddingTop and paddingBottom are Integer, so they stay null when absent and a caller can
     * tell that from 0. Height and the side paddings are int and default to 0.
     */
    @Attribute(required = false)
    private Integer paddingTop;
    @Attribute(required = false)
    private Integer paddingBottom;
    @Attribute(required = false)
    private int paddingLeft;
    @Attribute(required = false)
    private int paddingRight;

    public String getUrl() { return url; }

    public String getBackgroundColor() { return backgroundColor; }

    public int getHeight() { return height; }

    public Integer getPaddingTop() { return paddingTop; }

    public Integer getPaddingBottom() { return paddingBottom; }

    public int getPaddingLeft() { return paddingLeft; }

    public int getPaddingRight() { return paddingRight; }
}
