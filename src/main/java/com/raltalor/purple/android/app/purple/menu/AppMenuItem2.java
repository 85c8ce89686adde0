/*
 * Abstract base for items shown in the app menu list, each identified by getId and by a numeric
 * type from getItemTypeId. It also keeps a checked flag, which subclasses can expose by overriding
 * isCheckable.
 */
package com.raltalor.purple.android.app.purple.menu;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppMenuItem2 {
    public static final Companion Companion = new Companion(null);
    private boolean isChecked;

    protected AppMenuItem2() {
    }

    public /* synthetic */ AppMenuItem2(DefaultConstructorMarker marker) {
        this();
    }

    public abstract String getId();

    public abstract int getItemTypeId();

    /**
     * Defaults to false, yet setChecked still stores the flag for items that are not checkable.
     */
    public boolean isCheckable() {
        return false;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
