/*
 * Tests MenuAdapter, which turns an AppMenu plus fixed items into the drawer's item list. setData
 * takes the header, the entries and four boolean flags, whose effect shows only through the
 * expected lists. The tests check the item order, the search row's minimum query length, and the
 * checked state drawn for a selected entry. Each test builds a plain activity and uses
 * NO_RESOURCES, a FontLoader that loads nothing, so the adapter runs without downloaded fonts.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.util.StateSet;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.NavigationNodes;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import io.reactivex.Observable;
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

    /**
     * Every font gives a null typeface, an empty download, and a File named after the request, so
     * nothing is read or fetched.
     */
    private static final FontLoader NO_RESOURCES = new FontLoader() {
        public Typeface loadTypeface(String name) { return null; }
        public void setFontListener(FontListener fontListener) { }
        public Observable<File> downloadFont(String name) { return Observable.empty(); }
        public File getFontFile(String name) { return new File(name); }
    };

    /**
     * entry is called afresh for setData and for the expected values. The assertions pass only
     * because the resulting items compare by value, not by instance.
     */
    private static AppMenuEntry entry(String url) {
        AppMenuEntry entry = new AppMenuEntry();
        entry.setUrl(url);
        entry.setTitle(url);
        return entry;
    }

    @Test
    public void menuListsHeaderEntriesAndStaticItemsInOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The search element in the header XML becomes SearchMenuItem, placed right after the top
        // placeholder.
        NavigationNodes header = new Persister().read(NavigationNodes.class, "<header><search/></header>");
        MenuAdapter adapter = new MenuAdapter(activity, NO_RESOURCES);
        adapter.setData(new AppMenu(header, Arrays.asList(entry("purple://kiosk/open"), entry("purple://app/bookmarks/open")), null), true, true, true, false);

        // Expected order: the placeholder, the header items, the entries in the order given, then
        // the separator and the static settings and app info items.
        assertEquals(Arrays.<AppMenuItem2>asList(TopPlaceholderMenuItem.INSTANCE, SearchMenuItem.INSTANCE,
                new DynamicMenuItem(entry("purple://kiosk/open")), new DynamicMenuItem(entry("purple://app/bookmarks/open")),
                SeparatorMenuItem.INSTANCE, SettingsMenuItem.INSTANCE, AppInfoMenuItem.INSTANCE), adapter.getData());
    }

    @Test
    public void searchNeedsThreeLetters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuAdapter adapter = new MenuAdapter(activity, NO_RESOURCES);
        adapter.setData(new AppMenu(new Persister().read(NavigationNodes.class, "<header><search/></header>"), Collections.<AppMenuEntry>emptyList(), null), true, false, false, false);
        TestObserver<MenuAdapter.MenuAction> actions = adapter.menuActions().test();
        // Position 1 is the search row, as in the first test's list. The holder is created for
        // that view type and bound before its callbacks are used.
        MenuItemHolder<?> holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        SearchMenuItemHolder searchHolder = (SearchMenuItemHolder) holder;

        // " ab " is four characters but only two letters. It is rejected: true is returned, yet no
        // action is emitted.
        assertTrue(searchHolder.onQueryTextSubmit(" ab "));
        actions.assertNoValues();
        searchHolder.onQueryTextSubmit("abc");
        // Three letters is enough to emit OpenSearch carrying the query.
        actions.assertValue(new MenuAdapter.MenuAction.OpenSearch("abc"));
    }

    @Test
    public void selectedEntryShowsCheckedState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuAdapter adapter = new MenuAdapter(activity, NO_RESOURCES);
        adapter.setData(new AppMenu(new Persister().read(NavigationNodes.class, "<header/>"), Collections.singletonList(entry("purple://kiosk/open")), null), false, false, false, false);
        // The position is looked up in the data rather than assumed, since items may come before
        // the entry.
        int position = adapter.getData().indexOf(new DynamicMenuItem(entry("purple://kiosk/open")));
        // The selection is set before the holder is bound, so binding can reflect it.
        adapter.setSelectedItem(adapter.getData().get(position));
        MenuItemHolder<?> holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);

        // stateSetMatches passes if state_checked is among the bound row's drawable states.
        assertTrue(StateSet.stateSetMatches(new int[]{android.R.attr.state_checked}, holder.itemView.getDrawableState()));
    }
}
