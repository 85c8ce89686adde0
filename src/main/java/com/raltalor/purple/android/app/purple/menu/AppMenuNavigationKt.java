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

@kotlin.Metadata(d1 = "\0\u0016\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\u001a\u000e\u0010\0\u001a\u0004\u0018\u00010\u0001*\u00020\u0002H\u0002\u001a\u0012\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004*\u00020\u0001H\u0002\u00a8\u0006\u0006", d2 = {"appMenuNavigationOrNull", "Lcom/raltalor/purple/android/commons/bundle/Navigation;", "Lcom/raltalor/purple/android/app/purple/menu/AppMenuDto;", "convertToMenuEntries", "", "Lcom/raltalor/purple/android/app/menu/AppMenuEntry;", "app-purple_release"})
public final class AppMenuNavigationKt {
    public static final Navigation getAppMenuNavigation(AppMenuDto appMenuDto) {
        return appMenuNavigationOrNull(appMenuDto);
    }

    public static final List getMenuEntries(Navigation navigation) {
        return convertToMenuEntries(navigation);
    }

    // Returns the first navigation of type "app_menu", or null if there is none.
    private static final Navigation appMenuNavigationOrNull(AppMenuDto appMenuDto) {
        Navigation found;
        List<Navigation> navigation = appMenuDto.getNavigation();
        Iterator<Navigation> it = navigation.iterator();
        while (true) {
            if (it.hasNext()) {
                Navigation next = it.next();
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

    private static final List<AppMenuEntry> convertToMenuEntries(Navigation navigation) {
        AppMenuEntry appMenuEntry;
        List<NavigationNode> navigationNodes = navigation.getNavigationNodes();
        Collection<AppMenuEntry> menuEntries = new ArrayList<>(kotlin.a.l.a(navigationNodes, 10));
        for (NavigationNode navigationNode : navigationNodes) {
            appMenuEntry = new AppMenuEntry(null, null, null, null, null, 31, null);
            appMenuEntry.setTitle(BundleUtils.localize(navigationNode.getTitles()));
            appMenuEntry.setActiveIconUrl(navigationNode.getActiveIconUrl());
            appMenuEntry.setIconUrl(navigationNode.getIconUrl());
            appMenuEntry.setTarget(ActionUrlFormatter.format(ActionUrlConverter.convert(navigationNode.getTargetUrl())));
            appMenuEntry.setAccess(navigationNode.getAccess());
            menuEntries.add(appMenuEntry);
        }
        return kotlin.a.l.k((List) menuEntries);
    }
}
