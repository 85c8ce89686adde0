/*
 * Contract for building a Uri from a ChannelItem and an Issue.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

public interface IssueUriFactory {

    Uri buildUri(ChannelItem issue, Issue edition);
}
