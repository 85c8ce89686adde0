package com.raltalor.purple.android.kiosk.purple.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IssueList representation to be used by GSON.
 * <p>
 * An {@link IssueList} contains a list of {@link Issue} elements (unmodifiable).
 */
public class IssueList {

    /**
     * This stays an empty list rather than null when the JSON has no "issues" key.
     */
    @SerializedName("issues")
    private List<Issue> issues = new ArrayList<>();

    public IssueList() {
        // intentionally empty
    }

    public List<Issue> getIssues() {
        // Callers get a read-only view and cannot add or remove issues.
        return Collections.unmodifiableList(issues);
    }
}
