/*
 * Sorts issues through one shared instance, applying publication date, then index, then
 * publication sort order. The raw compare casts to Issue and delegates to compareIssues.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import java.io.Serializable;
import java.util.Comparator;

public final class IssueSortComparator implements Serializable, Comparator {

    public static final Comparator<Issue> INSTANCE = new IssueSortComparator();

    private static final long serialVersionUID = 1878551230572449804L;

    private IssueSortComparator() {
    }

    /**
     * Newest publication date first, then higher index first, then ascending publication sort order.
     */
    public int compareIssues(Issue issue, Issue otherIssue) {
        // Operands are swapped here and for the index, which makes both descending; the sort-order
        // step uses the normal order, so it is ascending.
        int comparisonResult = otherIssue.getPublicationDate().compareTo(issue.getPublicationDate());
        if (comparisonResult == 0) {
            // Example: equal dates with indices 5 and 2 give Integer(2).compareTo(5) = -1, so the
            // issue with index 5 sorts first.
            comparisonResult = Integer.valueOf(otherIssue.getIndex()).compareTo(Integer.valueOf(issue.getIndex()));
            if (comparisonResult == 0) {
                comparisonResult = Integer.valueOf(issue.getPublication().getSortOrder()).compareTo(otherIssue.getPublication().getSortOrder());
            }
        }
        return comparisonResult;
    }

    @Override
    public int compare(Object issue, Object otherIssue) {
        return compareIssues((Issue) issue, (Issue) otherIssue);
    }
}
