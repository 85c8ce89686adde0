/*
 * Parses a mixed run of image and search elements into one list, keeping document order.
 */
package com.raltalor.purple.android.app.menu;

import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/** The items of the menu header or footer, in order. */
public class NavigationNodes {

    /**
     * Inline means the elements sit directly in the parent with no wrapper. required=false lets
     * the list stay empty when neither element appears.
     */
    @ElementListUnion({
            @ElementList(entry = "image", type = ImageNavigationItem.class, inline = true, required = false),
            @ElementList(entry = "search", type = SearchNavigationItem.class, inline = true, required = false)
    })
    private List<NavigationItem> items = new ArrayList<>();

    public List<NavigationItem> getItems() { return items; }
}
