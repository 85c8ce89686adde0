/*
 * Turns an action string into a Uri and routes it. The string gets the app's package name added,
 * is converted and formatted, then parsed. A Uri that carries an external URL goes to the system
 * as an ACTION_VIEW intent. Any other Uri is wrapped with the params in an ActionUrl and offered
 * to the registered handlers, newest first, until one accepts it. The one-argument overload hands
 * this manager to ActionUrlManagers.handleUrl.
 */
package com.raltalor.purple.android.app.purple;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlManagers;
import com.raltalor.purple.android.commons.actionurl.ActionUrlConverter;
import com.raltalor.purple.android.commons.actionurl.ActionUrlFormatter;
import com.raltalor.purple.android.commons.util.UrlUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionUrlManagerImpl implements ActionUrlManager {

    private static final Logger logger = LoggerFactory.getLogger(ActionUrlManagerImpl.class);

    private final Context context;

    /**
     * Insertion-ordered and without duplicates. Re-adding a handler that is already present does
     * not move it, so it keeps its original place in the asking order. Access is not synchronized.
     */
    private final Set<ActionUrlHandler> handlers;

    public ActionUrlManagerImpl(Context context) {
        this.context = context;
        handlers = new LinkedHashSet<>();
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void removeActionUrlHandler(ActionUrlHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public boolean handleActionUrl(String action, Map<String, String> params) {
        if (action == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        // Observable.just emits at once and no scheduler is set, so blockingFirst runs the whole
        // conversion synchronously on the calling thread and returns its single result.
        Uri uri = Observable.just(action)
                .map(p -> UrlUtils.withPackageName(p, packageName))
                .map(ActionUrlConverter::convert)
                .map(ActionUrlFormatter::format)
                .map(Uri::parse)
                .blockingFirst();

        // URLs with an external target are handed over to the system
        if (!TextUtils.isEmpty(UrlUtils.getExternalUrl(uri))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Needed when the context is not an Activity. provideActionUrlManager passes the
                // Application, and starting an activity from a non-Activity context requires a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                logger.debug("ActionUrl could not be handled externally: {}", String.valueOf(uri));
            }
            // Reports the URL as handled even when no activity could open it; that case only
            // produces a debug log entry.
            return true;
        }

        // The most recently added handlers are asked first
        List<ActionUrlHandler> handlerList = new ArrayList<>(handlers);
        Collections.reverse(handlerList);
        ActionUrl actionUrl = new ActionUrl(uri, params);
        for (ActionUrlHandler handler : handlerList) {
            if (handler.handleActionUrl(actionUrl)) {
                return true;
            }
        }
        logger.warn("Action url {} was not handled", actionUrl);
        // Reached when no handler accepts, including when none are registered.
        return false;
    }

    @Override
    public boolean handleActionUrl(String action) {
        return ActionUrlManagers.handleUrl(this, action);
    }

}
