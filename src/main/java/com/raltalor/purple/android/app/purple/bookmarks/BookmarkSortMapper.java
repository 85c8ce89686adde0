package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.purple.bookmarks.Bookmark;

import io.reactivex.functions.Function;

import java.util.Comparator;
import java.util.List;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0014\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010!\n\0\u0010\0\u001a\u0010\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u00020\u00012(\u0010\u0004\u001a$\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u0002 \u0003*\u0010\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u00020\u00010\u0005H\n\u00a2\u0006\u0002\b\u0006", d2 = {"<anonymous>",
        "", "Lcom/raltalor/purple/android/app/bookmarks/Bookmark;", "kotlin.jvm.PlatformType", "it", "", "apply"})
final class BookmarkSortMapper<T, R> implements Function<T, R> {
    public static final BookmarkSortMapper INSTANCE = new BookmarkSortMapper<>();

    BookmarkSortMapper() {
    }

    @Override
    public Object apply(Object o) {
        return apply((List) o);
    }

    public final List<Bookmark> apply(List<Bookmark> list) {
        Intrinsics.checkParameterIsNotNull(list, "it");
        Iterable iterable = list;
        BookmarkComparator bookmarkComparator = BookmarkComparator.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(bookmarkComparator, "BookmarkComparator.INSTANCE");
        return CollectionsKt.sortedWith(iterable, (Comparator) bookmarkComparator);
    }
}
