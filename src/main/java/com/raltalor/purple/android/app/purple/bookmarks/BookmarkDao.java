package com.raltalor.purple.android.app.purple.bookmarks;

import io.reactivex.Flowable;

import java.util.List;

import kotlin.Metadata;

@Metadata(d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\t\n\0\n\u0002\u0010 \n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\b\n\0\bg\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001J\u000e\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004H'J\u0014\u0010\u0006\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00020\u00070\u0004H'J$\u0010\b\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00020\u00070\u00042\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\nH'J,\u0010\f\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00020\u00070\u00042\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\n2\u0006\u0010\r\u001a\u00020\u000eH'\u00a8\u0006\u000f", d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarkDao;",
        "Lcom/raltalor/purple/android/app/purple/bookmarks/BaseDao;",
        "Lcom/raltalor/purple/android/app/purple/bookmarks/PurpleBookmark;", "count", "Lio/reactivex/Flowable;", "",
        "getBookmarks", "", "getBookmarksForContent", "issueId", "", "contentId", "getBookmarksForContentPage",
        "pageIndex", "", "app-purple_release"})
public interface BookmarkDao extends BaseDao<Bookmark> {
    Flowable<Long> count();

    Flowable<List<Bookmark>> getBookmarks();

    Flowable<List<Bookmark>> getBookmarksForContent(String issueId, String contentId);

    Flowable<List<Bookmark>> getBookmarksForContentPage(String issueId, String contentId, int pageIndex);
}
