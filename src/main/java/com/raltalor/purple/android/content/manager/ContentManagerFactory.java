/*
 * Hands out the app's ContentManager by delegating to AndroidContentManager.getInstance with the
 * given Application. The private constructor keeps the class from being instantiated.
 */
package com.raltalor.purple.android.content.manager;

import android.app.Application;

import com.raltalor.purple.android.content.ContentManager;

public final class ContentManagerFactory {

    private ContentManagerFactory() {
    }

    public static ContentManager create(Application application) {
        return AndroidContentManager.getInstance(application);
    }
}
