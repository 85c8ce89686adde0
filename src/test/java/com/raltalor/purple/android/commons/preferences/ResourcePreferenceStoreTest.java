/*
 * Checks that ResourcePreferenceStore uses the text of a string resource as the key for that
 * resource id. A value put under android.R.string.ok must be readable under the resolved text, and
 * removing by that text must clear it for the id as well. A key that was never written returns the
 * supplied default.
 */
package com.raltalor.purple.android.commons.preferences;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePreferenceStoreTest {

    @Test
    public void resourceKeysAreTheTextOfTheirStringResource() {
        final Context context = RuntimeEnvironment.getApplication();
        final Resources resources = context.getResources();
        final AndroidStatusSource store = new ResourcePreferenceStore(resources, context.getSharedPreferences("test", Context.MODE_PRIVATE));
        // The key is taken from a framework string, so the test needs no resources of its own.
        final String key = resources.getString(android.R.string.ok);

        store.put(android.R.string.ok, "value");
        assertEquals("value", store.getString(key, null));

        store.remove(key);
        assertNull(store.get(android.R.string.ok, null));
        // "missing" was never written, so the default -1L comes back.
        assertEquals(-1L, store.get("missing", -1L));
    }
}
