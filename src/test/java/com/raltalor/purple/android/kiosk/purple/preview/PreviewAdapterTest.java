package com.raltalor.purple.android.kiosk.purple.preview;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewAdapterTest {

    private final List<Object> requested = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> answer);
    }

    private RecyclerView show(PreviewAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private PreviewAdapter adapter() {
        PreviewAdapter adapter = new PreviewAdapter(Robolectric.buildActivity(Activity.class).get(), IssueState.UNAVAILABLE,
                stub(KioskSettings.class, IssueState.AVAILABLE), stub(ConnectivityService.class, true));
        adapter.setListener(new PreviewAdapter.PreviewAdapterListener() {
            @Override
            public void onTocDownloadRequested(ChannelItem item) {
                requested.add(item);
            }

            @Override
            public void onPreviewClosed() {
            }

            @Override
            public void onNavigationNodeSelected(NavigationNode node) {
                requested.add(node);
            }
        });
        return adapter;
    }

    @Test
    public void theTocShowsAThumbnailPerPageAndATapSelectsItsPage() {
        List<NavigationNode> nodes = new ArrayList<>();
        for (String label : Arrays.asList("1", "2")) {
            NavigationNode node = new NavigationNode();
            node.setPageLabel(label);
            node.setTitles(Collections.singletonMap("en", "Page " + label));
            nodes.add(node);
        }
        Navigation navigation = new Navigation();
        navigation.setNavigationNodes(nodes);
        PreviewAdapter adapter = adapter();
        adapter.setToc(new PreviewIssue(), navigation, null, new File("build"));
        RecyclerView list = show(adapter);

        assertEquals(3, adapter.getItemCount());
        TextView title = (TextView) list.getChildAt(2).findViewById(AppResources.id.txt_page_title);
        assertEquals("Page 2", title.getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(Collections.singletonList(nodes.get(1)), requested);
    }

    @Test
    public void withoutTocTheItemOffersItsDownload() {
        PreviewAdapter adapter = adapter();
        PreviewIssue preview = new PreviewIssue();
        adapter.setItem(preview);
        RecyclerView list = show(adapter);

        assertEquals(2, adapter.getItemCount());
        list.getChildAt(1).findViewById(AppResources.id.btn_download_preview).performClick();
        assertSame(preview, requested.get(0));
    }
}
