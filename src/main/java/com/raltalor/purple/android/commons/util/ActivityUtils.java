package com.raltalor.purple.android.commons.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltalor.purple.android.app.TransitionType;

/**
 * Helpers for starting activities, opening URLs and window decoration.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static AppCompatActivity getAppCompatActivity(Fragment fragment) {
        return (AppCompatActivity) fragment.getActivity();
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Starts the activity and applies the enter and exit animations of the transition type.
     */
    public static void startActivity(Activity activity, Intent intent, TransitionType transitionType) {
        activity.startActivity(intent);
        if (transitionType != null && transitionType != TransitionType.NONE) {
            activity.overridePendingTransition(android.R.anim.fade_in, getExitAnimation(transitionType));
        }
    }

    public static int getExitAnimation(TransitionType transitionType) {
        return transitionType == TransitionType.FADE ? android.R.anim.fade_out : 0;
    }

    /**
     * Opens the URL in another app. Throws ActivityNotFoundException when no app can open it.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the URL in another app and tells whether that was possible. An empty URL is refused.
     */
    public static boolean handleAction(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            openUrl(activity, url);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        final View focus = activity.getCurrentFocus();
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
