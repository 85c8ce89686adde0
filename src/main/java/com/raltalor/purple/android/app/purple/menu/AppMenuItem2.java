package com.raltalor.purple.android.app.purple.menu;

import kotlin.jvm.internal.DefaultConstructorMarker;

@kotlin.Metadata(d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b6\u0018\0 \r2\u00020\u0001:\u0001\rB\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\b\u001a\u00020\tH&J\b\u0010\n\u001a\u00020\u000bH&J\b\u0010\f\u001a\u00020\u0004H\u0016R\u001a\u0010\u0003\u001a\u00020\u0004X\u0096\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0003\u0010\u0005\"\u0004\b\u0006\u0010\u0007\u0082\u0001\t\u000e\u000f\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u00a8\u0006\u0017", d2 = {"Lcom/raltalor/purple/android/app/purple/menu/AppMenuItem;", "", "()V", "isChecked", "", "()Z", "setChecked", "(Z)V", "getId", "", "getItemTypeId", "", "isCheckable", "Companion", "Lcom/raltalor/purple/android/app/purple/menu/SpacerMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/ShowCurrentIssueMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/DynamicMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/ImageMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/TopPlaceholderMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/SeparatorMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/SearchMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/SettingsMenuItem;", "Lcom/raltalor/purple/android/app/purple/menu/AppInfoMenuItem;", "app-purple_release"})
public abstract class AppMenuItem2 {
    public static final Companion Companion = new Companion(null);
    private boolean isChecked;

    private AppMenuItem2() {
    }

    public /* synthetic */ AppMenuItem2(DefaultConstructorMarker marker) {
        this();
    }

    public abstract String getId();

    public abstract int getItemTypeId();

    public boolean isCheckable() {
        return false;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    @kotlin.Metadata(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\t\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\r", d2 = {"Lcom/raltalor/purple/android/app/purple/menu/AppMenuItem$Companion;", "", "()V", "ITEM_TYPE_APPINFO", "", "ITEM_TYPE_DYNAMIC", "ITEM_TYPE_IMAGE", "ITEM_TYPE_SEARCH", "ITEM_TYPE_SEPARATOR", "ITEM_TYPE_SETTINGS", "ITEM_TYPE_SHOW_CURRENT_ISSUE", "ITEM_TYPE_SPACER", "ITEM_TYPE_TOP_PLACEHOLDER", "app-purple_release"})
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
