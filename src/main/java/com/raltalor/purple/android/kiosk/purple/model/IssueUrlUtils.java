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

    public static String parsePublicationId(String title) {
        int slash = title == null ? -1 : title.lastIndexOf('/');
        return slash < 0 ? null : title.substring(0, slash);
    }
}
