package com.raltalor.purple.android.commons;

import android.app.Activity;
import android.content.Context;

/**
 * Activity module: the activity of a component serves as its Context.
 */
public class AndroidContentManager {

    public Context provideContext(Activity activity) {
        return activity;
    }
}
