// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl), not served here:
// the install referrer receiver; it keeps each referrer it receives in RECEIVED.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The referrers received, oldest first; a test that reads it clears it. */
    public static final List<String> RECEIVED = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        RECEIVED.add(intent.getStringExtra("referrer"));
    }
}
