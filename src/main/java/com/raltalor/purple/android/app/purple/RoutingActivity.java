/*
 * Receives an incoming link and records it with the tracker when one is available. It then
 * relaunches the app at SplashActivity in a fresh task, with the link normalized and encoded as
 * the intent data. The activity shows nothing and finishes itself in onCreate right after starting
 * the splash screen.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.net.UriHelper;
import com.raltalor.purple.android.commons.util.UrlUtils;

/**
 * Activity that forwards an incoming action url to the {@link SplashActivity}
 *
 */
public class RoutingActivity extends FragmentActivity implements ActivityComponentHolder {

    TrackingManager tracker;

    private PurpleActivityComponent activityComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that tracker, if it gets set at all, is set
        // before the link is handled below.
        initComponent();

        super.onCreate(savedInstanceState);

        final Intent incomingIntent = getIntent();

        final Intent routeIntent = new Intent(this, SplashActivity.class);
        final Uri incomingUri = incomingIntent.getData();
        final Uri outgoingUri = UrlUtils.normalizeUri(incomingUri, this.getPackageName());

        // The tracker stays null when the application is not a ComponentProvider, because no
        // injection happens then.
        if (incomingUri != null && tracker != null) {
            tracker.trackLink(incomingUri);
        }

        routeIntent.setData(Uri.parse(UriHelper.encode(outgoingUri.toString())));

        routeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // clear the existing task before starting SplashActivity
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // flags are set.
        routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(routeIntent);

        finish();
    }

    private void initComponent() {
        final Application app = getApplication();
        if (app instanceof ComponentProvider) {
            activityComponent = ((ComponentProvider) app)
                    .getAppComponent()
                    .getActivityComponentBuilder()
                    .bindActivity(this)
                    .build();
            activityComponent.inject(this);
        }
    }

    @Override
    public PurpleActivityComponent getActivityComponent() {
        return activityComponent;
    }

}
