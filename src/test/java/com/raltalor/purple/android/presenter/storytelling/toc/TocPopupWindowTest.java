/*
 * Robolectric test that tapping the first entry of a TOC popup, built over a bundle loaded from
 * the "/bundle/" test store, posts a JumpToPageEvent for its page on the event bus. The test
 * registers itself on that bus, and onJump records the page id of each event it receives.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.app.Application;

import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.BundleUtilsTest;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.squareup.otto.Subscribe;

import de.psdev.asyncotto.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TocPopupWindowTest {

    /**
     * Page ids of the jump events received, in order.
     */
    private final List<String> jumps = new ArrayList<>();

    @Subscribe
    public void onJump(JumpToPageEvent event) {
        // Found through @Subscribe once the test object is registered on the bus.
        jumps.add(event.getPageId());
    }

    @Test
    public void tappingTocEntryJumpsToItsPage() {
        ContentStore store = BundleUtilsTest.store("/bundle/");
        ContentBundle bundle = BundleUtils.loadBundle(store).blockingFirst();
        EventBus bus = new EventBus("test");
        // Registered before the popup is built, so an event posted by the tap reaches onJump.
        bus.register(this);
        // The current content is the one at page index 1, and the popup measures 600 by 800.
        TocPopupWindow toc = new TocPopupWindow(RuntimeEnvironment.getApplication(), bundle, store, bus,
                new TocOptions(true, true, false, true, TocStyle.SMALL), bundle.getIndex().findContentByPageIndex(1),
                new TocPopupWindow.Size(600, 800));

        toc.onItemClick(0);

        // This is checked without idling the looper, so the single event for p2 must arrive while
        // onItemClick runs.
        assertEquals("[p2]", jumps.toString());
    }
}
