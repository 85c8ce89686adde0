package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.bookmarks.Bookmark;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.menu.AppMenuManager;

import io.reactivex.Flowable;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.reactivestreams.Publisher;

@Metadata(d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u0017\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R'\u0010\u0007\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\n0\t0\b8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\f\u00a8\u0006\u000f", d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarksViewModel;",
        "Landroid/arch/lifecycle/ViewModel;", "appMenuManager", "Lcom/raltalor/purple/android/app/menu/AppMenuManager;",
        "bookmarkManager", "Lcom/raltalor/purple/android/app/bookmarks/BookmarkManager;",
        "(Lcom/raltalor/purple/android/app/menu/AppMenuManager;Lcom/raltalor/purple/android/app/bookmarks/BookmarkManager;)V",
        "bookmarks", "Landroid/arch/lifecycle/LiveData;", "", "Lcom/raltalor/purple/android/app/bookmarks/Bookmark;",
        "getBookmarks", "()Landroid/arch/lifecycle/LiveData;", "bookmarks$delegate", "Lkotlin/Lazy;",
        "app-purple_release"})
public final class BookmarksViewModel extends ViewModel {
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookmarksViewModel.class), "bookmarks",
            "getBookmarks()Landroid/arch/lifecycle/LiveData;"))};
    private final AppMenuManager appMenuManager;
    private final ItemRepository bookmarkManager;
    private final Lazy bookmarks$delegate = LazyKt.lazy((Function0) new BookmarksInitializer());

    @Metadata(d1 = "\0\u0012\n\0\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a,\u0012(\u0012&\u0012\f\u0012\n \u0004*\u0004\u0018\u00010\u00030\u0003 \u0004*\u0012\u0012\f\u0012\n \u0004*\u0004\u0018\u00010\u00030\u0003\u0018\u00010\u00020\u00020\u0001H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
            "Landroid/arch/lifecycle/LiveData;", "", "Lcom/raltalor/purple/android/app/bookmarks/Bookmark;",
            "kotlin.jvm.PlatformType", "invoke"})
    final class BookmarksInitializer extends Lambda implements Function0 {
        BookmarksInitializer() {
            super(0);
        }

        @Override
        public final LiveData<List<Bookmark>> invoke() {
            Flowable<List<Bookmark>> sortedBookmarks = BookmarksViewModel.this.bookmarkManager.getItems().map(BookmarkSortMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(sortedBookmarks, "bookmarkManager.bookmark\u2026arkComparator.INSTANCE) }");
            LiveData liveData = LiveDataReactiveStreams.fromPublisher((Publisher) sortedBookmarks);
            Intrinsics.checkExpressionValueIsNotNull(liveData, "LiveDataReactiveStreams.fromPublisher(this)");
            return liveData;
        }
    }

    public BookmarksViewModel(AppMenuManager appMenuManager, ItemRepository bookmarkManager) {
        super();
        Intrinsics.checkParameterIsNotNull(appMenuManager, "appMenuManager");
        Intrinsics.checkParameterIsNotNull(bookmarkManager, "bookmarkManager");
        this.appMenuManager = appMenuManager;
        this.bookmarkManager = bookmarkManager;
    }

    public final LiveData<List<Bookmark>> getBookmarks() {
        Lazy lazy = this.bookmarks$delegate;
        KProperty property = $$delegatedProperties[0];
        return (LiveData) lazy.getValue();
    }
}
