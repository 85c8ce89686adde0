package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

/**
 * What the issue grid filters on; the id is what the selection is stored and matched by.
 */
public abstract class IssueFilter {

    public abstract String getId();

    public static final class AllIssues extends IssueFilter {
        public static final AllIssues INSTANCE = new AllIssues();

        @Override
        public String getId() {
            return "ALL_ISSUES";
        }
    }

    public static final class MyIssues extends IssueFilter {
        public static final MyIssues INSTANCE = new MyIssues();

        @Override
        public String getId() {
            return "MY_ISSUES";
        }
    }

    public static final class PublicationFilter extends IssueFilter {
        private final String id;
        private final Publication publication;

        public PublicationFilter(String id, Publication publication) {
            this.id = id;
            this.publication = publication;
        }

        @Override
        public String getId() {
            return id;
        }

        public Publication getPublication() {
            return publication;
        }
    }

    /**
     * The kiosk has no publication to show.
     */
    public static final class NoPublication extends IssueFilter {
        public static final NoPublication INSTANCE = new NoPublication();

        @Override
        public String getId() {
            return null;
        }
    }

    /**
     * Nothing is selected yet, or the selected id is gone.
     */
    public static final class Unselected extends IssueFilter {
        public static final Unselected INSTANCE = new Unselected();

        @Override
        public String getId() {
            return null;
        }
    }
}
