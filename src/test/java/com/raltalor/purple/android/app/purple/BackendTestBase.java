package com.raltalor.purple.android.app.purple;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.backend.BackendStub;

/**
 * Test classes whose app reaches the backend stand-in, on the port that base_url (res/values/strings.xml) points
 * the app at on this machine. It is up before the class's app is made, as the app asks for its status while it
 * starts. A class that serves other data declares its own static startBackend, which JUnit runs in place of this one.
 */
public abstract class BackendTestBase {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
