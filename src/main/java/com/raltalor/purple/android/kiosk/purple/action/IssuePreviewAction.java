/*
 * Opens the kiosk issue preview screen for one issue when performed, using only the issue's id.
 * The constructor keeps the id rather than the Issue. The Parcel form writes the parent Action
 * state first and then the id, and the Parcel constructor reads them back in that same order.
 * Equality and hash code depend on the id alone, so two actions with different parent actions but
 * the same id are equal.
 */
package com.raltalor.purple.android.kiosk.purple.action;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity;

public class IssuePreviewAction extends Action {
    public static final Parcelable.Creator<IssuePreviewAction> CREATOR = new Parcelable.Creator<IssuePreviewAction>() {
        @Override
        public IssuePreviewAction createFromParcel(Parcel source) {
            return new IssuePreviewAction(source);
        }

        @Override
        public IssuePreviewAction[] newArray(int size) {
            return new IssuePreviewAction[size];
        }
    };
    private final String issueId;

    public IssuePreviewAction(Issue issue) {
        this(issue, null);
    }

    public IssuePreviewAction(Issue issue, Action parentAction) {
        super(parentAction);
        // The issue must be non-null, or this throws a NullPointerException; after this line only
        // its id is kept.
        this.issueId = issue.getId();
    }

    @Override
    public void perform(IntentLauncher intentLauncher) {
        Intent intent = KioskIssuePreviewActivity.createIntent(intentLauncher.getContext(), this.issueId);
        intentLauncher.startActivity2(intent);
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IssuePreviewAction that = (IssuePreviewAction) o;
        // Two null ids count as equal, while a null and a non-null id do not; the parent action
        // plays no part in the result.
        if (this.issueId != null) {
            z = this.issueId.equals(that.issueId);
        } else if (that.issueId != null) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        return this.issueId != null ? this.issueId.hashCode() : 0;
    }

    protected IssuePreviewAction(Parcel in) {
        super(in);
        // The id is read after super(in) has read the parent state, matching the order used in
        // writeToParcel.
        this.issueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.issueId);
    }
}
