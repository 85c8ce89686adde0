/*
 * Checks that page state written through one StateBridge is read back through a new instance on
 * the same application, so the stored state outlives the object. Setting null deletes the entry,
 * and a key that was never set reads as null.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateBridgeTest {

    @Test
    public void keepsPageStateAcrossBridgesAndDeletesOnNull() {
        new StateBridge(RuntimeEnvironment.getApplication()).setState("page", "{\"x\":1}");

        final StateBridge later = new StateBridge(RuntimeEnvironment.getApplication());
        assertEquals("{\"x\":1}", later.getState("page"));

        // A null value deletes the stored state for "page".
        later.setState("page", null);
        assertNull(later.getState("page"));
        assertNull(later.getState("never-set"));
    }
}
