/*
 * Turns an AppMenuDto into the list of AppMenuEntry objects the menu shows. getAppMenuNavigation
 * picks the navigation whose type is app_menu, and getMenuEntries maps that navigation's nodes to
 * entries. Both public methods only delegate to the package-level helpers. The caller feeds the
 * first result into the second, which dereferences it, so a null from the lookup must be handled
 * before conversion.
 */
package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.actionurl.ActionUrlFormatter;
import com.raltalor.purple.android.commons.actionurl.ActionUrlConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class AppMenuNavigationKt {
    public static final Navigation getAppMenuNavigation(AppMenuDto appMenuDto) {
        return appMenuNavigationOrNull(appMenuDto);
    }

    public static final List getMenuEntries(Navigation navigation) {
        return convertToMenuEntries(navigation);
    }

    // Returns the first navigation of type "app_menu", or null if there is none.
    static final Navigation appMenuNavigationOrNull(AppMenuDto appMenuDto) {
        Navigation found;
        List<Navigation> navigation = appMenuDto.getNavigation();
        Iterator<Navigation> it = navigation.iterator();
        while (true) {
            if (it.hasNext()) {
                Navigation next = it.next();
                // The literal sits on the left, so a navigation whose type is null is skipped
                // instead of throwing.
                if ("app_menu".equals(next.getType())) {
                    found = next;
                    break;
                }
            } else {
                found = null;
                break;
            }
        }
        return found;
    }

    static final List<AppMenuEntry> convertToMenuEntries(Navigation navigation) {
        AppMenuEntry appMenuEntry;
        List<NavigationNode> navigationNodes = navigation.getNavigationNodes();
        // Presizes the list to the node count when the nodes form a collection and otherwise falls
        // back to 10; four nodes, for example, give a capacity of four.
        Collection<AppMenuEntry> menuEntries = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(navigationNodes, 10));
        for (NavigationNode navigationNode : navigationNodes) {
            appMenuEntry = new AppMenuEntry();
            // The node's separate titles are collapsed into a single text by BundleUtils.toText.
            appMenuEntry.setTitle(BundleUtils.toText(navigationNode.getTitles()));
            appMenuEntry.setActiveIconUrl(navigationNode.getActiveIconUrl());
            appMenuEntry.setIconUrl(navigationNode.getIconUrl());
            // The target URL is converted first and then formatted, so the entry stores the
            // formatted action URL rather than the raw one.
            appMenuEntry.setUrl(ActionUrlFormatter.format(ActionUrlConverter.convert(navigationNode.getTargetUrl())));
            appMenuEntry.setAccess(navigationNode.getAccess());
            menuEntries.add(appMenuEntry);
        }
        // Copies the entries into a new list; a navigation with no nodes yields an empty list.
        return kotlin.collections.CollectionsKt.toList(menuEntries);
    }
}
