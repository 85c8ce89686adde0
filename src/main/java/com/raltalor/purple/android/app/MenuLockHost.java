/*
 * Lets callers lock and unlock a menu and query whether it is locked.
 */
package com.raltalor.purple.android.app;

public interface MenuLockHost {

    void unlockMenu();

    boolean isMenuLocked();

    void lockMenu();
}
