/*
 * Contract for objects that act on action URLs, given either as a raw Uri or as an ActionUrl,
 * along with the regex patterns that sort those URLs by scheme and by the screen they open.
 */
package com.raltalor.purple.android.app;

import android.net.Uri;
import android.support.annotation.Keep;

import com.raltalor.purple.android.commons.action.ActionHandler;

import java.util.regex.Pattern;

@Keep
public interface ActionUrlHandler extends ActionHandler {

    /** The app's own action URLs, e.g. purple://app/settings/open. */
    Pattern ACTION_URL_PATTERN = Pattern.compile("purple://.+");

    /** The short form, e.g. pkapp:action/presentCurrentIssue. */
    Pattern ALTERNATIVE_ACTION_URL_PATTERN = Pattern.compile("pk(app|item):.+");

    Pattern IN_APP_BROWSER_PATTERN = Pattern.compile("https?://.+", Pattern.CASE_INSENSITIVE);

    /** Group 1 is the encoded URI to open in another app. */
    Pattern OPEN_URL_PATTERN = Pattern.compile("purple://app/open\\?url=(.+)");

    Pattern DIAL_PATTERN = Pattern.compile("tel:.+");

    Pattern COMPOSER_CONNECT_PATTERN = Pattern.compile("purple://app/composerconnect/open(\\?.*)?");

    Pattern MANAGER_CONNECT_PATTERN = Pattern.compile("purple://app/managerconnect/open(\\?.*)?");

    Pattern BOOKMARKS_PATTERN = Pattern.compile("purple://app/bookmarks/open(\\?.*)?");

    Pattern ONBOARDING_PATTERN = Pattern.compile("purple://app/onboarding/open(\\?.*)?");

    Pattern SETTINGS_PATTERN = Pattern.compile("purple://app/settings/open(\\?.*)?");

    Pattern APP_INFO_PATTERN = Pattern.compile("purple://app/info/open(\\?.*)?");

    Pattern FEEDBACK_PATTERN = Pattern.compile("purple://app/feedback/open(\\?.*)?");

    /** Group 1 is the name of the resource, e.g. purple://app/resource/dynamic/about.html. */
    Pattern DYNAMIC_RESOURCE_PATTERN = Pattern.compile("purple://app/resource/dynamic/(.+?)(\\?.*)?");

    /**
     * Two overloads; ActionUrlHandlers wraps a Uri in an ActionUrl to reach the second.
     */
    boolean handleActionUrl(Uri uri);

    boolean handleActionUrl(ActionUrl actionUrl);
}
