/*
 * Drives the app from its splash screen through the kiosk grid into the issue preview, then into
 * the reader, against a local backend started once for the class on port 8080. The class setup
 * gives the June preview a content bundle and gives page 2 of that bundle an icon with a small PNG
 * behind it. The test polls the view tree with await and find after each step. It clicks the grid
 * thumbnail, the download button and then the page 2 tile, and checks the intent each click
 * starts. It ends by checking that the reader shows the "story" page.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.purple.KioskGridTest;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.presenter.storytelling.MagazinePresenterFragment;
import com.raltalor.purple.android.presenter.storytelling.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The issue preview downloads its bundle, shows the page thumbnails, and a thumbnail opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp", shadows = KioskGridTest.ChangedSelectionSpinner.class)
public class KioskIssuePreviewTest extends BackendTestBase {

    /**
     * Runs once before any test and fills the inherited backend field. The inserted contentBundle
     * is placed just before the closing preview tag, so it only takes effect if the copied kiosk
     * data has that tag. Its URL names port 8080, the same port the backend is started on below,
     * so changing one means changing the other.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The stand-in's data, the June preview served from the issue's bundle, no issue thumbnails.
        Path data = KioskGridTest.copiedData(kiosk -> kiosk.replace("</preview>", "<contentBundle"
                + " contentBundleId=\"june-preview\" version=\"1\" url=\"http://127.0.0.1:8080/bundles/magazine-2019-06.zip\" contentLength=\"512\"/></preview>"));
        // Page 2 of the bundle has a thumbnail image.
        Path bundle = data.resolve("bundles/magazine-2019-06");
        // String.replace changes every occurrence, so each entry with this exact index property of
        // value 1 gains the iconUrl property right after it. Index 1 is the entry whose tile is
        // labelled "2" in the test.
        Files.write(bundle.resolve("bundle.xml"), new String(Files.readAllBytes(bundle.resolve("bundle.xml")), StandardCharsets.UTF_8).replace(
                "\"index\" value=\"1\" type=\"integer\"/>", "\"index\" value=\"1\" type=\"integer\"/><property name=\"iconUrl\" value=\"thumbs/page2.png\"/>")
                .getBytes(StandardCharsets.UTF_8));
        // Files.createDirectory throws FileAlreadyExistsException if thumbs is already there, so
        // the copied bundle must not contain it.
        Files.createDirectory(bundle.resolve("thumbs"));
        // An 8 by 8 black image is enough, because the test only needs a decodable PNG at the
        // iconUrl path so the page tile's ImageView ends up with a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bundle.resolve("thumbs/page2.png").toFile());
        backend = BackendStub.start(8080, data.toFile());
    }

    /**
     * Polls for up to 15 seconds of wall time. Each round advances the paused main looper by 100
     * ms so posted callbacks and layout run, then asks the supplier. It sleeps 20 ms between
     * rounds so background work such as downloads can progress. It returns the first non-null
     * value, or null on timeout, and a null makes the caller fail when it uses the value.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 15000; value == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            value = found.get();
        }
        return value;
    }

    /** The shown view of this id, inside a card only if the card's title is this one. */
    private static View find(View view, int id, String card) {
        // && binds tighter than ||, so a view is pruned with its whole subtree if it is hidden, or
        // if it is an issue card whose title text differs from card. Because this runs before the
        // id check, views of other issues' cards are never returned. Views outside any card, such
        // as the preview screen's download button, are still searched.
        if (!view.isShown() || view instanceof KioskIssueInfoView
                && !card.equals(((TextView) view.findViewById(AppResources.id.txt_issue_title)).getText().toString())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth-first search in child order, so the first matching descendant wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, card);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePreviewDownloadShowsThePageThumbnailsAndOneOpensItsPage() throws Exception {
        // Removes any installed copy of the preview package and waits for that to finish, so the
        // download button is offered and the download really runs in this test.
        AndroidContentManager.getInstance(RuntimeEnvironment.getApplication()).deleteContentPackage("magazine-2019-06-preview").blockingAwait();
        // The splash screen starts the kiosk activity, and nextStarted returns that started intent
        // for the next line to build from.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The kiosk home hands its issue grid to the running kiosk activity as a new intent.
        ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup();
        // Pausing and resuming around newIntent gives the activity the lifecycle it would see when
        // a new intent reaches it while running.
        kiosk.newIntent(nextStarted()).pause().resume();
        View grid = kiosk.get().getWindow().getDecorView();
        // The "June 2019" argument limits the search to that issue's card, so a thumbnail of
        // another issue can't be clicked.
        View thumb = await(() -> find(grid, AppResources.id.img_issue_thumb, "June 2019"));
        thumb.performClick();
        // The click should have started the preview activity, and this same intent is used to
        // build it below.
        Intent intent = nextStarted();
        assertEquals(KioskIssuePreviewActivity.class.getName(), intent.getComponent().getClassName());

        KioskIssuePreviewActivity preview = Robolectric.buildActivity(KioskIssuePreviewActivity.class, intent).setup().get();
        View root = preview.getWindow().getDecorView();
        // The lookup is repeated until the button is shown, then clicked to start the bundle
        // download.
        await(() -> find(root, AppResources.id.btn_download_preview, "June 2019")).performClick();
        RecyclerView list = (RecyclerView) root.findViewById(AppResources.id.recycler_issue_preview);
        // Waits until the RecyclerView has laid out at least three children and takes the child at
        // index 2. This is a layout index, not an adapter position, and its label is expected to
        // be "2".
        View page2 = await(() -> list.getChildCount() > 2 ? list.getChildAt(2) : null);
        assertEquals("2", ((TextView) page2.findViewById(AppResources.id.txt_page_label)).getText().toString());
        ImageView image = (ImageView) page2.findViewById(AppResources.id.img_page_thumb);
        // getDrawable stays null until the thumbnail from thumbs/page2.png has been loaded into
        // the view, so the method reference serves as the polled supplier.
        assertNotNull(await(image::getDrawable));
        page2.performClick();
        // Tapping the tile starts the reader, and its intent must name the preview package rather
        // than the full issue.
        Intent reader = nextStarted();
        assertEquals("magazine-2019-06-preview", reader.getStringExtra("EXTRA_CONTENT_ID"));
        // The reader opens the preview at that page.
        PurplePresenterActivity presenter = Robolectric.buildActivity(PurplePresenterActivity.class, reader).setup().get();
        // The magazine fragment is nested inside the fragment tagged presenterFragment and is
        // created asynchronously, so the recursive search is polled.
        MagazinePresenterFragment magazine = await(() -> ReaderTest.find(presenter.getSupportFragmentManager().findFragmentByTag("presenterFragment"),
                MagazinePresenterFragment.class));
        // The reader must open on the page whose tile was tapped, the content with alias story.
        assertEquals("story", await(() -> magazine.getCurrentContent()).getAlias());
    }
}
