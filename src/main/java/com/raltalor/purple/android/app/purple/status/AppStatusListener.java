/*
 * Callback that AppStatusManager hands each result emitted by observe() to.
 */
package com.raltalor.purple.android.app.purple.status;

public interface AppStatusListener {

    void onAppStatusChanged(final AppStatusResult result);
}
