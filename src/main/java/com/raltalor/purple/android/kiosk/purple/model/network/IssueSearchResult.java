/*
 * Wraps one search hit issue: its id, its issue id and the kiosk entity Issue come from the
 * wrapped result, and getPageResults turns each found page into a row.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue of the search result with the kiosk issue it stands for and its found pages.
 */
public class IssueSearchResult implements DisplayableSearchResult {

    private final Issue result;

    public IssueSearchResult(Issue result) {
        this.result = result;
    }

    @Override
    public String getId() {
        return result.getId();
    }

    public String getIssueId() {
        return result.getIssueId();
    }

    public com.raltalor.purple.android.kiosk.purple.model.entity.Issue getIssue() {
        return result.getMetadata();
    }

    public List<IssuePageResult> getPageResults() {
        final List<IssuePageResult> pageResults = new ArrayList<>();
        // Builds a new list on every call and, as it goes, points each page back to the wrapped
        // result.
        for (Page page : result.getPages()) {
            page.setIssue(result);
            pageResults.add(new IssuePageResult(this, page));
        }
        return pageResults;
    }
}
