/*
 * Maps a list of publications to an issue filter for its first entry, and is used as an RxJava
 * mapping function through the shared INSTANCE.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import io.reactivex.functions.Function;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class FirstPublicationFilter<T, R> implements Function<T, R> {
    public static final FirstPublicationFilter INSTANCE = new FirstPublicationFilter();

    FirstPublicationFilter() {
    }

    @Override
    public Object apply(Object o) {
        return selectFirst((List) o);
    }

    /**
     * An empty list yields NoPublication rather than Unselected. Otherwise the first element's id
     * and the publication itself form a PublicationFilter, so [A, B] gives a filter for A.
     */
    public final IssueFilter selectFirst(List<? extends Publication> list) {
        Intrinsics.checkParameterIsNotNull(list, "publications");
        Publication publication = (Publication) kotlin.collections.CollectionsKt.firstOrNull(list);
        if (publication != null) {
            String id = publication.getId();
            // Throws if the first publication's id is null.
            Intrinsics.checkExpressionValueIsNotNull(id, "firstPublication.publicationId");
            return new IssueFilter.PublicationFilter(id, publication);
        }
        return IssueFilter.NoPublication.INSTANCE;
    }
}
