package com.raltalor.purple.android.presenter.storytelling.model;

/**
 * Posted by a page fragment whose content could not be opened.
 */
public class ContentOpenFailedEvent {
}
