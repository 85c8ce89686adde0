/*
 * Combines the current list of issue filters with the selected filter into a FilterState. It
 * resolves the selection against the list by id, so the state holds the list's own matching entry
 * rather than the incoming object.
 */
package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.BiFunction;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedPublicationCombiner<T1, T2, R> implements BiFunction<T1, T2, R> {
    @Override
    public final R apply(T1 t, T2 t2) {
        Object obj;
        List list = (List) t;
        IssueFilter issueFilter = (IssueFilter) t2;
        Iterator it = list.iterator();
        // Look up the selected filter in the current list by its id
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((IssueFilter) obj).getId(), issueFilter.getId())) {
                break;
            }
        }
        IssueFilter issueFilter2 = (IssueFilter) obj;
        // If the selected id is absent from the list, for example after a refresh that dropped it,
        // the state falls back to Unselected.
        if (issueFilter2 == null) {
            issueFilter2 = IssueFilter.Unselected.INSTANCE;
        }
        return (R) new KioskFragmentViewModel.FilterState(list, issueFilter2);
    }
}
