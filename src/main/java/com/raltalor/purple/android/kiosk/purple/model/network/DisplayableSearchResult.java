package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * One row of the search result list: an issue ({@link IssueSearchResult}) or one of its found pages
 * ({@link IssuePageResult}).
 */
public interface DisplayableSearchResult extends Identifiable {
}
