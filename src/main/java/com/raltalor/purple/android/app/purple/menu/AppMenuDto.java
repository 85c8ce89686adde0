/*
 * Maps app_menu.xml with Simple XML; strict=false lets the parser skip elements and attributes
 * this class does not declare.
 */
package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.NavigationNodes;
import com.raltalor.purple.android.commons.bundle.Navigation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/** app_menu.xml: optional header and footer, and navigations (the one of type "app_menu" gives the entries). */
@Root(name = "app_menu", strict = false)
public class AppMenuDto {

    /**
     * Null when the file has no header element; the same holds for the footer.
     */
    @Element(name = "header", required = false)
    private NavigationNodes navigationHeader;

    /**
     * Inline: navigation elements sit directly under app_menu, with no wrapping list element, and
     * keep their document order.
     */
    @ElementList(inline = true, entry = "navigation", required = false)
    private List<Navigation> navigation = new ArrayList<>();

    @Element(name = "footer", required = false)
    private NavigationNodes navigationFooter;

    public NavigationNodes getNavigationHeader() { return navigationHeader; }

    public List<Navigation> getNavigation() { return navigation; }

    public NavigationNodes getNavigationFooter() { return navigationFooter; }
}
