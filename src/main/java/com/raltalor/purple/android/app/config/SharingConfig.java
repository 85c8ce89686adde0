package com.raltalor.purple.android.app.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sharing part of the remote app config. The share text may hold the placeholder {issueUrl}.
 */
public class SharingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("shareText")
    private String shareText = "";

    public String getShareText() {
        return shareText;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SharingConfig && (shareText == null ? ((SharingConfig) o).shareText == null : shareText.equals(((SharingConfig) o).shareText));
    }

    @Override
    public int hashCode() {
        return shareText != null ? shareText.hashCode() : 0;
    }
}
