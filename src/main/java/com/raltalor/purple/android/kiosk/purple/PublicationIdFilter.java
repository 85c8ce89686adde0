/*
 * Finds the publication whose id equals the id captured at construction and wraps it as an issue
 * filter. It is used as an RxJava map over publication lists.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class PublicationIdFilter<T, R> implements Function<T, R> {
    final String publicationId;

    PublicationIdFilter(String str) {
        this.publicationId = str;
    }

    @Override
    public Object apply(Object o) {
        return findPublication((List) o);
    }

    /**
     * A linear search returns the first match, so with duplicate ids the earliest wins. With no
     * match, or an empty list, it returns Unselected, unlike FirstPublicationFilter, which returns
     * NoPublication.
     */
    public final IssueFilter findPublication(List<? extends Publication> list) {
        Object obj;
        Intrinsics.checkParameterIsNotNull(list, "publications");
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            // areEqual treats two nulls as equal, so a null publicationId matches a publication
            // whose id is null, and the not-null check below then throws.
            if (Intrinsics.areEqual(((Publication) obj).getId(), this.publicationId)) {
                break;
            }
        }
        Publication publication = (Publication) obj;
        if (publication != null) {
            String id = publication.getId();
            Intrinsics.checkExpressionValueIsNotNull(id, "publication.publicationId");
            return new IssueFilter.PublicationFilter(id, publication);
        }
        return IssueFilter.Unselected.INSTANCE;
    }
}
