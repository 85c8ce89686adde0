/*
 * IssueListPresenter calls these to toggle progress, show loaded items or the empty state, and
 * present the current issue.
 */
package com.raltalor.purple.android.presenter.storytelling;

import java.util.List;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

public interface IssueListView {
    void hideProgress();

    void presentCurrentIssue();

    void showEmptyState();

    void showIssues(List<ChannelItem> list);

    void showProgress();
}
