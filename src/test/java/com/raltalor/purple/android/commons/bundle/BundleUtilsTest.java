/*
 * Loads a content bundle with BundleUtils from classpath resources and checks the parsed index and
 * the navigation built from it. The first test looks contents up by alias, id, page index and
 * target URL, and checks the title text. The second test checks that a directory with no
 * descriptor makes the load fail. Both tests use the store helper and differ only in the resource
 * prefix they pass.
 */
package com.raltalor.purple.android.commons.bundle;

import android.app.Application;

import com.raltalor.purple.android.content.ContentStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleUtilsTest {

    /** The files of the test bundle under src/test/resources/bundle, or of a missing one. */
    public static ContentStore store(final String dir) {
        return new ContentStore() {
            public boolean contains(String name) {
                // Because dir starts with "/", Class.getResource treats dir + name as an absolute
                // classpath path, so this is true exactly when that resource exists.
                return getClass().getResource(dir + name) != null;
            }

            public InputStream openStream(String name) throws FileNotFoundException {
                InputStream in = getClass().getResourceAsStream(dir + name);
                // A null stream means no such resource; turning it into FileNotFoundException is
                // the error type that missingDescriptorFailsTheLoad expects from the load.
                if (in == null) {
                    throw new FileNotFoundException(name);
                }
                return in;
            }

            public String resolvePath(String name) {
                return dir + name;
            }

            public String[] list(FilenameFilter filter) {
                return new String[0];
            }

            public File getCacheDir() {
                return null;
            }

            public File getRootDir() {
                return null;
            }
        };
    }

    @Test
    public void loadsBundleWithPagesAndTocFromBeanDescriptor() {
        // Locale.setDefault changes the default for the whole JVM, so it stays in effect for any
        // test that runs after this one.
        Locale.setDefault(Locale.GERMAN);
        // blockingFirst waits for the first emitted bundle and rethrows a load error here as an
        // exception.
        ContentBundle bundle = BundleUtils.loadBundle(store("/bundle/")).blockingFirst();

        Index index = bundle.getIndex();
        assertEquals(2, index.getContents().size());
        Content story = index.findContentByAlias("story");
        assertEquals("p2", story.getId());
        assertEquals(1, story.getPageIndex());
        assertTrue(story.isExcludeFromPaging());
        assertEquals("https://example.org/story", story.getSharing().getExternalUrl());
        assertEquals("The Story", BundleUtils.toText(story.getTitles()));
        assertEquals("cover", index.findContentByPageIndex(0).getAlias());
        assertNull(index.findContentById("p3"));

        // The label "2" belongs to the node whose target URL resolves to "story", the content at
        // page index 1.
        NavigationNode node = BundleUtils.getNavigation(bundle).getNavigationNodes().get(0);
        assertEquals("2", node.getPageLabel());
        assertEquals(story, index.findContentByTargetUrl(node.getTargetUrl()));
    }

    @Test
    public void missingDescriptorFailsTheLoad() {
        // test() subscribes a TestObserver, which records the error instead of throwing it, so
        // assertError can check its type.
        BundleUtils.loadBundle(store("/nobundle/")).test().assertError(FileNotFoundException.class);
    }
}
