/*
 * Mutable bean for one menu entry, compared by value over its five strings.
 */
package com.raltalor.purple.android.app.menu;

import android.support.v4.util.ObjectsCompat;

/** One entry of the app menu: a title and the action URL it opens, with optional icons. */
public class AppMenuEntry {

    private String title;
    private String url;
    private String iconUrl;
    private String activeIconUrl;
    private String access;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public String getActiveIconUrl() { return activeIconUrl; }

    public void setActiveIconUrl(String activeIconUrl) { this.activeIconUrl = activeIconUrl; }

    public String getAccess() { return access; }

    public void setAccess(String access) { this.access = access; }

    /**
     * Two entries are equal when all five fields match, with null matching null; because
     * instanceof is used, a subclass instance can count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppMenuEntry)) return false;
        AppMenuEntry e = (AppMenuEntry) o;
        return ObjectsCompat.equals(title, e.title) && ObjectsCompat.equals(url, e.url) && ObjectsCompat.equals(iconUrl, e.iconUrl)
                && ObjectsCompat.equals(activeIconUrl, e.activeIconUrl) && ObjectsCompat.equals(access, e.access);
    }

    /**
     * Hashes the same five fields as equals, so equal entries hash alike. Calling a setter changes
     * the hash, which matters while the entry sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(title, url, iconUrl, activeIconUrl, access);
    }

    @Override
    public String toString() {
        // Shows only the title and url; icons and access are left out.
        return "AppMenuEntry(title=" + title + ", url=" + url + ")";
    }
}
