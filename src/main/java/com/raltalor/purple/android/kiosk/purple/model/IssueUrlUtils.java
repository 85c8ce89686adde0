package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Content ids and legacy library titles have the form "publicationId/issueId"; a bare issue id
 * has no publication part.
 */
public final class IssueUrlUtils {

    private IssueUrlUtils() {
    }

    public static String extractIssueId(String contentId) {
        return contentId == null ? null : contentId.substring(contentId.lastIndexOf('/') + 1);
    }

    public static String parseIssueId(String title) {
        return extractIssueId(title);
    }

    public static String createIssueId(String publicationId, String issueId) {
        return publicationId + "/" + issueId;
    }

    /**
     * The content address of an issue, "publicationId/issueId": content packages and bookmarks are
     * keyed by it.
     */
    public static String buildUrl(String publicationId, String issueId) {
        return createIssueId(publicationId, issueId);
    }

    public static String buildUrl(String title) {
        return buildUrl(parsePublicationId(title), parseIssueId(title));
    }

    public static String parsePublicationId(String title) {
        int slash = title == null ? -1 : title.lastIndexOf('/');
        return slash < 0 ? null : title.substring(0, slash);
    }
}
