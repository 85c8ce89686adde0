/*
 * Pairs one found page with the issue result it came from, so a list row can show the page and
 * reach its issue; the row id is the page's id, not the issue's.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A found page of an {@link IssueSearchResult}.
 */
public class IssuePageResult implements DisplayableSearchResult {

    private final IssueSearchResult issueSearchResult;

    private final Page page;

    public IssuePageResult(IssueSearchResult issueSearchResult, Page page) {
        this.issueSearchResult = issueSearchResult;
        this.page = page;
    }

    @Override
    public String getId() {
        return page.getId();
    }

    public IssueSearchResult getIssueSearchResult() {
        return issueSearchResult;
    }

    public Page getPage() {
        return page;
    }

    public int getPageIndex() {
        return page.getPageIndex();
    }
}
