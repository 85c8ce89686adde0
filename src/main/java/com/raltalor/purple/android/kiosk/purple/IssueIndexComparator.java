/*
 * Orders issues by ascending index through one shared instance. The raw compare casts both
 * arguments to Issue, so non-Issue input throws ClassCastException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import java.io.Serializable;
import java.util.Comparator;

public final class IssueIndexComparator implements Serializable, Comparator {

    public static final Comparator<Issue> INSTANCE = new IssueIndexComparator();

    private static final long serialVersionUID = -746345165286062442L;

    private IssueIndexComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareIssues((Issue) obj, (Issue) obj2);
    }

    public int compareIssues(Issue issue, Issue issue2) {
        // Boxed compareTo cannot overflow the way subtraction could; indices 3 and 7 give a
        // negative result, so 3 sorts first.
        return Integer.valueOf(issue.getIndex()).compareTo(Integer.valueOf(issue2.getIndex()));
    }
}
