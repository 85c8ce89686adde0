package com.raltalor.purple.android.app.purple.menu;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.NavigationNodes;

import java.util.Arrays;
import java.util.Collections;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuAdapterTest {

    private static AppMenuEntry entry(String url) {
        AppMenuEntry entry = new AppMenuEntry();
        entry.setUrl(url);
        entry.setTitle(url);
        return entry;
    }

    @Test
    public void menuListsHeaderEntriesAndStaticItemsInOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationNodes header = new Persister().read(NavigationNodes.class, "<header><search/></header>");
        MenuAdapter adapter = new MenuAdapter(activity, null);
        adapter.setData(new AppMenu(header, Arrays.asList(entry("purple://kiosk/open"), entry("purple://app/bookmarks/open")), null), true, true, true, false);

        assertEquals(Arrays.<AppMenuItem2>asList(TopPlaceholderMenuItem.INSTANCE, SearchMenuItem.INSTANCE,
                new DynamicMenuItem(entry("purple://kiosk/open")), new DynamicMenuItem(entry("purple://app/bookmarks/open")),
                SeparatorMenuItem.INSTANCE, SettingsMenuItem.INSTANCE, AppInfoMenuItem.INSTANCE), adapter.getData());
    }

    @Test
    public void searchNeedsThreeLetters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuAdapter adapter = new MenuAdapter(activity, null);
        adapter.setData(new AppMenu(new Persister().read(NavigationNodes.class, "<header><search/></header>"), Collections.<AppMenuEntry>emptyList(), null), true, false, false, false);
        TestObserver<MenuAdapter.MenuAction> actions = adapter.menuActions().test();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        SearchMenuItemHolder searchHolder = (SearchMenuItemHolder) holder;

        assertTrue(searchHolder.onQueryTextSubmit(" ab "));
        actions.assertNoValues();
        searchHolder.onQueryTextSubmit("abc");
        actions.assertValue(new MenuAdapter.MenuAction.OpenSearch("abc"));
    }
}
