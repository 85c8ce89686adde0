package com.raltalor.purple.android.kiosk.purple.service;

/**
 * Full-text search in the issues of the kiosk (JSON).
 */
public interface SearchAPI {
}
