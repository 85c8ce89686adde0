package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.RoutingActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.presenter.storytelling.ReaderTest;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The issue grid the kiosk home opens: issue cards and the publication spinner, the grid a link opens, a new version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp", shadows = KioskGridTest.ChangedSelectionSpinner.class)
public class KioskGridTest extends BackendTestBase {

    /** As on Android, a spinner reports a selection only when it changes (Robolectric's reports every setSelection). */
    @Implements(AbsSpinner.class)
    public static class ChangedSelectionSpinner extends ShadowAbsSpinner {
        /**
         * The real AbsSpinner this shadow is attached to.
         */
        @RealObject
        AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            // Hands the call to AbsSpinner's own implementation instead of ShadowAbsSpinner's.
            reflector(SpinnerReflector.class, spinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    /**
     * Serves the bundle downloads of the two extra issues. The inherited backend field serves the
     * kiosk itself.
     */
    private static HttpServer files;
    private static Path kioskXml;

    @BeforeClass
    public static void startBackend() throws Exception {
        // A broken zip, and a bundle sent without length whose issue is larger than any disk.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with 200. For the empty body, a length of 0 makes HttpServer use
        // chunked encoding, so the response carries no Content-Length. The broken zip is sent with
        // its exact length.
        files.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/broken.zip") ? "not a zip".getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange also ends the chunked stream.
            exchange.close();
        });
        files.start();
        String extra = "";
        // Each row holds an id suffix, a display name and a content length. The suffix gives the
        // issueId magazine-<suffix>, the bundle id and the bundle URL /<suffix>.zip, so the huge
        // issue downloads an empty chunked body and the broken one downloads the text body.
        for (String[] issue : new String[][]{{"huge", "No room", "4503599627370496"}, {"broken", "Broken zip", "2048"}}) {
            extra += "<issue issueId=\"magazine-" + issue[0] + "\" index=\"2\" version=\"1\" contentLength=\"" + issue[2] + "\" pubDate=\"2019-04-01T08:00:00+02:00\" numberOfPages=\"2\">"
                    + "<displayData name=\"" + issue[0] + "\" displayName=\"" + issue[1] + "\" thumbnailURL=\"\"/><contentBundle contentBundleId=\"" + issue[0] + "\" version=\"1\" url=\"http://127.0.0.1:"
                    + files.getAddress().getPort() + "/" + issue[0] + ".zip\" contentLength=\"" + issue[2] + "\" numberOfPages=\"2\"/></issue>";
        }
        // Copied into an effectively final local so the lambda below may use it, because extra is
        // reassigned in the loop.
        String issues = extra;
        // replaceFirst inserts both issues once, just before the first subscription element. A
        // file without one would get no extra issues.
        kioskXml = copiedData(kiosk -> kiosk.replaceFirst("<subscription ", issues + "<subscription ")).resolve("kiosk.xml");
        backend = BackendStub.start(8080, kioskXml.getParent().toFile());
    }

    /** A copy of the backend stand-in's data with the given edit of its kiosk.xml and no thumbnails: the cards show their fallback image. */
    public static Path copiedData(UnaryOperator<String> kioskEdit) throws IOException {
        // Each call gets a fresh temp directory, so each caller edits its own copy and
        // BackendStub.DEFAULT_DATA stays unchanged.
        Path data = Files.createTempDirectory("backend");
        FileUtils.copyDirectory(BackendStub.DEFAULT_DATA, data.toFile());
        Path kioskXml = data.resolve("kiosk.xml");
        // The caller's edit runs first. Then every thumbnailURL attribute is emptied, including
        // any the edit added.
        Files.write(kioskXml, kioskEdit.apply(new String(Files.readAllBytes(kioskXml), StandardCharsets.UTF_8))
                .replaceAll("thumbnailURL=\"[^\"]*\"", "thumbnailURL=\"\"").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @AfterClass
    public static void stopFiles() {
        // A delay of 0 stops the server without waiting for open exchanges.
        files.stop(0);
    }


    /** The texts the view shows, after waiting up to 10 s until one holds the expected text. */
    private static List<String> texts(View root, String expected) throws InterruptedException {
        // Each round advances the looper 200 ms, sleeps 50 ms and collects the texts again from
        // scratch. If the expected text never appears, the texts of the last round are returned
        // and the caller's assertion decides.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && !texts.contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            texts.clear();
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only views that are currently shown are counted, so text in hidden views is left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The launcher's kiosk activity, given the intent of the issue grid that its home sends. */
    private static ActivityController<PurpleKioskActivity> openGrid() throws Exception {
        // The kiosk activity is built from the next started intent, the one the splash sent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup();
        // The kiosk home opens the initial screen, purple://kiosk/open: the kiosk activity with the issue grid.
        Intent home = nextStarted();
        // Checks that the home's intent targets the grid fragment before it is handed on.
        assertEquals(PublicationIssuesFragment.class.getName(), home.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME"));
        // The intent is delivered to the running activity as a new intent, wrapped in pause and
        // resume the way Android does for an activity already on top.
        return kiosk.newIntent(home).pause().resume();
    }

    @Test
    public void gridShowsTheChosenPublication() throws Exception {
        ActivityController<PurpleKioskActivity> kiosk = openGrid();
        View root = kiosk.get().getWindow().getDecorView();
        // Waits for June 2019. The all-issues view must then show the issues of both publications.
        List<String> all = texts(root, "June 2019");
        assertTrue(all.toString(), all.containsAll(Arrays.asList("June 2019", "May 2019", "City gardens", "Harbour reopens")));

        // The toolbar spinner offers all issues, my issues and each publication.
        Spinner spinner = (Spinner) root.findViewById(R.id.spinner_publications);
        List<String> entries = new ArrayList<>();
        // getView with a null convertView builds each entry fresh, so each label is read straight
        // from the adapter.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            entries.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        assertEquals(Arrays.asList("All issues", "My issues", "The Magazine", "News channel"), entries);
        // The listener is called directly with position 1, My issues, which is expected to be
        // empty here.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        assertTrue(texts(root, "No issues available.").contains("No issues available."));
        // Position 3 is the news channel: its issues show, and the magazine's June issue no longer
        // does.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);
        List<String> channel = texts(root, "City gardens");
        assertTrue(channel.contains("Harbour reopens"));
        assertFalse(channel.contains("June 2019"));
    }

    /** A download that finds too little space, and a bundle that is no zip, each show their dialog on the grid. */
    @Test
    public void failedDownloadsShowTheirDialogs() throws Exception {
        View root = openGrid().get().getWindow().getDecorView();
        texts(root, "Broken zip");
        // Formatting the expected size with DeviceUtils.formatFileSize keeps the expected text
        // independent of how sizes are rendered.
        String needed = DeviceUtils.formatFileSize(4503599627370496L);
        // Only the start of the message is compared, because the free space named after it depends
        // on the device.
        assertDialog(root, "No room", "Not enough space", "The download needs " + needed + ", but only ");
        assertDialog(root, "Broken zip", "Note", "The issue could not be installed.");
        // The content manager is one per process: the failed downloads are removed for the other tests.
        AndroidContentManager manager = AndroidContentManager.getInstance(RuntimeEnvironment.getApplication());
        // The two deletes run one after the other, and blockingAwait holds the test until both are
        // done.
        manager.deleteContentPackage("magazine-huge").andThen(manager.deleteContentPackage("magazine-broken")).blockingAwait();
    }

    /** Once the backend raises a downloaded issue's version, its card shows the update ribbon and updates after asking. */
    @Test
    public void newVersionIsUpdatedFromTheCard() throws Exception {
        ActivityController<PurpleKioskActivity> kiosk = openGrid();
        View root = kiosk.get().getWindow().getDecorView();
        texts(root, "June 2019");
        // Tapping Download on the June card and waiting until the button reads Read installs
        // version 1.
        Button button = (Button) find(root, "June 2019").findViewById(R.id.btn_issue_control);
        button.performClick();
        AppStartTest.until(() -> button.getText().toString().equals("Read"));
        // The original bytes are kept so the finally block can restore the file.
        byte[] kioskData = Files.readAllBytes(kioskXml);
        // Raises the version of both the issue and its content bundle from 1 to 2. The match
        // strings must fit kiosk.xml literally, or nothing changes and the ribbon never appears.
        Files.write(kioskXml, new String(kioskData, StandardCharsets.UTF_8).replace("alias=\"june\" index=\"1\" version=\"1\"", "alias=\"june\" index=\"1\" version=\"2\"")
                .replace("\"magazine-2019-06-bundle\" version=\"1\"", "\"magazine-2019-06-bundle\" version=\"2\"").getBytes(StandardCharsets.UTF_8));
        try {
            PublicationIssuesFragment grid = ReaderTest.find(kiosk.get().getSupportFragmentManager().findFragmentById(R.id.container), PublicationIssuesFragment.class);
            // Refreshing the grid makes it pick up the edited file.
            grid.onRefresh();
            assertTrue(texts(root, "Update available").contains("Update available"));
            // On an outdated card, the tap is expected to open the new-version dialog.
            find(root, "June 2019").findViewById(R.id.btn_issue_control).performClick();
            // Idling runs the dialog fragment's transaction before the dialog is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) grid.getChildFragmentManager().findFragmentByTag(NewVersionAvailableDialogFragment.TAG);
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The update is done when the ribbon is hidden and the button reads Read again.
            BooleanSupplier updated = () -> !find(root, "June 2019").findViewById(R.id.img_issue_ribbon).isShown()
                    && ((Button) find(root, "June 2019").findViewById(R.id.btn_issue_control)).getText().toString().equals("Read");
            AppStartTest.until(updated);
            // AppStartTest.until is followed by an explicit check, so a timeout fails here.
            assertTrue(updated.getAsBoolean());
        } finally {
            // Restores the original kiosk and removes the installed issue, so later tests start
            // without it.
            Files.write(kioskXml, kioskData);
            AndroidContentManager.getInstance(RuntimeEnvironment.getApplication()).deleteContentPackage("magazine-2019-06").blockingAwait();
        }
    }

    /** A link to a publication that starts the app opens the grid on that publication. */
    @Test
    public void linkToAPublicationOpensItsGrid() throws Exception {
        // The deep link enters through RoutingActivity. Each later activity is built from the
        // intent its predecessor started.
        Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("purple://kiosk/publication/news-channel/open"))).setup();
        Robolectric.buildActivity(SplashActivity.class, nextStarted()).setup();
        ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup();
        // The home's grid opens first, then the link's.
        kiosk.newIntent(nextStarted()).pause().resume().newIntent(nextStarted()).pause().resume();
        View root = kiosk.get().getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        // Polls until the news channel's issue shows and the magazine's June issue does not,
        // meaning the link's grid has replaced the home's.
        AppStartTest.until(() -> {
            shown.clear();
            collect(root, shown);
            return shown.contains("City gardens") && !shown.contains("June 2019");
        });
        assertTrue(shown.toString(), shown.contains("City gardens") && !shown.contains("June 2019"));
    }

    /** Taps the download button of the card titled so; the latest dialog shows the title and a message starting so. */
    private static void assertDialog(View root, String card, String title, String message) throws Exception {
        KioskIssueInfoView view = find(root, card);
        Button button = (Button) view.findViewById(R.id.btn_issue_control);
        // The card must still offer Download. A card installed or failed earlier would show
        // another label.
        assertEquals("Download", button.getText().toString());
        button.performClick();
        List<String> shown = new ArrayList<>();
        // Up to 50 rounds of 200 ms looper time and a 50 ms sleep, until the latest dialog holds
        // the title. While no dialog is shown, the round gives an empty list.
        for (int i = 0; i < 50 && !shown.contains(title); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown = dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView(), title);
        }
        assertTrue(shown.toString(), shown.contains(title) && shown.stream().anyMatch(text -> text.startsWith(message)));
        // Dismissing the dialog lets the card show its state after the failure.
        ShadowDialog.getLatestDialog().dismiss();
        // After a failed download, the button offers Retry.
        assertEquals("Retry", button.getText().toString());
    }

    /**
     * Depth-first search for the first card whose title text equals title. Returns null if no card
     * matches.
     */
    private static KioskIssueInfoView find(View view, String title) {
        if (view instanceof KioskIssueInfoView && title.equals(((TextView) view.findViewById(R.id.txt_issue_title)).getText().toString())) {
            return (KioskIssueInfoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KioskIssueInfoView found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
