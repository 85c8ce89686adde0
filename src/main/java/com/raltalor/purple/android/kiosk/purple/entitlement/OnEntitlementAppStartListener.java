package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * Parent of an app-start login screen: told when the login step is over and the kiosk can go on.
 */
public interface OnEntitlementAppStartListener {

    void onEntitlementAppStartFinished();
}
