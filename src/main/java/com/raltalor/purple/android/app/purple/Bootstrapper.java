package com.raltalor.purple.android.app.purple;

/**
 * Built with the application graph and handed to the application, which keeps it for the
 * application's lifetime.
 */
final class Bootstrapper {
}
