/*
 * Shows the app name and a version line built from the version and id strings, and opens a licence
 * dialog when the button is pressed. getNotices gathers the app's own notices from a raw XML
 * resource, then adds each presenter's notices from the registry the activity component injects.
 */
package com.raltalor.purple.android.app.purple.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.Presenter2;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** App name, version and id; the licences of the app and of its presenters in a dialog. */
public class AppInfoActivity extends PurpleBaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(AppInfoActivity.class);

    /**
     * Filled by the component through injectComponent. If it is null, getNotices lists only the
     * app's own notices.
     */
    public Presenter2 presenterRegistry;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_app_info);
        setActionBarTitle(AppResources.string.app_info);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme provides none, so the up button is enabled only
        // when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(AppResources.id.txt_app_name)).setText(AppResources.string.app_name);
        ((TextView) findViewById(AppResources.id.txt_app_version)).setText(getString(AppResources.string.app_info_version,
                getString(AppResources.string.app_version), getString(AppResources.string.app_id)));
        // The notices are gathered anew on each click.
        findViewById(AppResources.id.btn_licenses).setOnClickListener(v -> showLicenses());
    }

    /** The app's own notices first, then each presenter's. */
    public Notices getNotices() {
        Notices notices = new Notices();
        // try-with-resources closes the stream. Any failure to open or parse it is logged and
        // skipped, so presenter notices are still added and the result may be empty.
        try (InputStream in = getResources().openRawResource(AppResources.raw.licenses_app_purple)) {
            for (Notice notice : NoticesXmlParser.parse(in).getNotices()) {
                notices.addNotice(notice);
            }
        } catch (Exception e) {
            LOG.warn("Could not read app licenses: {}", e.getMessage());
        }
        if (presenterRegistry != null) {
            for (Presenter presenter : presenterRegistry.getPresenters()) {
                // Presenters are visited in registry order, and this loop adds their notices
                // without checking for duplicates.
                for (Notice notice : presenter.getLicenses()) {
                    notices.addNotice(notice);
                }
            }
        }
        return notices;
    }

    private void showLicenses() {
        new LicensesDialog.Builder(this).setTitle(AppResources.string.app_info_licenses).setNotices(getNotices()).build().show();
    }
}
