/*
 * Decorator around another ActionUrlManager. Handler registration is forwarded as is. A URL with
 * the scheme purple, pkapp or pkitem that matches neither of ActionUrlHandler's patterns is logged
 * at debug level and reported as handled, without reaching the delegate. Every other URL is passed
 * to the delegate with its parameters.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.net.Uri;

import mu.KLogging;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlManagers;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

public final class FilteringActionUrlManager implements ActionUrlManager {
    public static final Companion Companion = new Companion();

    private final ActionUrlManager delegate;

    @Override
    public void removeActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        this.delegate.removeActionUrlHandler(actionUrlHandler);
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        this.delegate.addActionUrlHandler(actionUrlHandler);
    }

    @Override
    public boolean handleActionUrl(String actionUrl) {
        return ActionUrlManagers.handleUrl(this, actionUrl);
    }

    @Override
    public boolean handleActionUrl(String actionUrl, Map<String, String> parameters) {
        Uri actionUri = Uri.parse(actionUrl);
        Pattern actionUrlPattern = ActionUrlHandler.ACTION_URL_PATTERN;
        Matcher actionMatcher = actionUrlPattern.matcher((CharSequence) actionUrl);
        Matcher alternativeMatcher = ActionUrlHandler.ALTERNATIVE_ACTION_URL_PATTERN.matcher((CharSequence) actionUrl);
        // The scheme check is case-sensitive, and a URL with no scheme is never filtered.
        boolean isIgnored = CollectionsKt.listOf(new String[]{"purple", "pkapp", "pkitem"}).contains(actionUri.getScheme());
        boolean isUnknownUrl = !actionMatcher.matches() && !alternativeMatcher.matches();
        // Both conditions must hold. For example, a purple URL that matches one of the patterns is
        // still passed on to the delegate.
        if (isIgnored && isUnknownUrl) {
            Companion.getLogger().debug((kotlin.jvm.functions.Function0<Object>) () -> "Filtered action url " + actionUrl);
            // Returning true marks the URL as handled, so callers treat it as consumed.
            return true;
        }
        return this.delegate.handleActionUrl(actionUrl, parameters);
    }

    public FilteringActionUrlManager(ActionUrlManager actionUrlManager) {
        this.delegate = actionUrlManager;
    }

    /**
     * This single static instance supplies the KLogging logger used for the debug message above.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
