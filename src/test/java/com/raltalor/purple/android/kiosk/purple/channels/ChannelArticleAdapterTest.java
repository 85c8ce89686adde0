/*
 * Robolectric test of `ChannelArticleAdapter` in a `RecyclerView` with a two-column staggered
 * grid. Three issues with falling indices are given to the adapter, and a purchases proxy reports
 * only article-1 as not playable. The test lays out the grid and expects two items, the first of
 * the top-article type showing the lowest-index article. A click on the second item must post an
 * `IssueSelectedEvent` on the bus, which this test class receives through its `@Subscribe` method.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import de.psdev.asyncotto.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelArticleAdapterTest {

    /**
     * Filled by `onIssueSelected` once the test instance is registered on the bus.
     */
    private final List<Issue> selected = new ArrayList<>();

    @Subscribe
    public void onIssueSelected(IssueSelectedEvent event) {
        selected.add(event.getIssue());
    }

    @Test
    public void theGridShowsTheAccessibleArticlesByIndexTheFirstAsTopArticleAndATapSelectsOne() {
        List<Issue> issues = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Issue issue = new Issue();
            issue.setId("article-" + i);
            // The indices are article-0 → 3, article-1 → 2 and article-2 → 1. With article-1 left
            // out, the expected order is article-2 then article-0, so the title is "Article 2" and
            // the second child is `issues.get(0)`.
            issue.setIndex(3 - i);
            issue.setDisplayName("Article " + i);
            issues.add(issue);
        }
        Publication publication = new Publication();
        publication.setIssues(issues);
        KioskPurchasesManager purchases = (KioskPurchasesManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{KioskPurchasesManager.class},
                (proxy, method, args) -> method.getName().equals("isPlayable") ? !"article-1".equals(((Issue) args[0]).getId()) : method.getName().equals("isVisible") ? true : null);
        FontLoader fonts = (FontLoader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FontLoader.class}, (proxy, method, args) -> null);
        EventBus bus = new EventBus("test");
        bus.register(this);
        // Every argument of the `HttpConfig` is null.
        ChannelArticleAdapter adapter = new ChannelArticleAdapter(new HttpConfig(null, null, null, null, null, null), purchases, bus, fonts,
                new PlaceholderDrawableLoader(fonts), false);
        adapter.setArticles(publication, new ChannelLayoutConfig(false, false), 1f, 2);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Measuring and laying out by hand, at 1000 by 4000, makes the grid create and bind its
        // child views without a full window pass. The idle runs any work they post.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getItemCount());
        assertEquals(ChannelArticleAdapter.TYPE_FIRST.intValue(), adapter.getItemViewType(0));
        TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.txt_article_title);
        assertEquals("Article 2", title.getText().toString());
        grid.getChildAt(1).performClick();
        // The selection is asserted right after the click with no looper idle in between.
        assertSame(issues.get(0), selected.get(0));
    }
}
