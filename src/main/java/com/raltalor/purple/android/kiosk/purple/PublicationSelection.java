/*
 * Models the kinds of publication spinner entry as subclasses of one abstract type. The all-issues
 * and my-issues entries are shared singletons and keep identity equality. Single-publication
 * entries wrap a Publication and are equal whenever their publications have the same id.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

/**
 * An entry of the publication spinner.
 */
public abstract class PublicationSelection {

    public static final class AllIssuesSelection extends PublicationSelection {
        public static final AllIssuesSelection INSTANCE = new AllIssuesSelection();
    }

    public static final class MyIssuesSelection extends PublicationSelection {
        public static final MyIssuesSelection INSTANCE = new MyIssuesSelection();
    }

    public static final class SinglePublicationSelection extends PublicationSelection {
        private final Publication publication;

        public SinglePublicationSelection(Publication publication) {
            this.publication = publication;
        }

        public Publication getPublication() {
            return publication;
        }

        /**
         * Two wrappers around different Publication objects with the same id are equal, so a
         * rebuilt list still matches the selected entry.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof SinglePublicationSelection
                    && publication.getId().equals(((SinglePublicationSelection) o).publication.getId());
        }

        /**
         * Uses the same id as equals, so equal entries hash alike in sets and maps.
         */
        @Override
        public int hashCode() {
            return publication.getId().hashCode();
        }
    }
}
