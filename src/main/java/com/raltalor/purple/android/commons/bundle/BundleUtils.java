package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.commons.bundle.bean.PKBeanFactory;
import com.raltalor.purple.android.content.ContentStore;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Loads a content bundle from its descriptor and reads the bundle's texts and navigations.
 */
public final class BundleUtils {

    /** The bean descriptor of a content package; the bean with id "bundle" is the ContentBundle. */
    static final String BUNDLE_FILE = "bundle.xml";
    static final String BUNDLE_BEAN_ID = "bundle";
    private static final String TOC_NAVIGATION = "toc";

    private BundleUtils() {
    }

    public static Observable<ContentBundle> loadBundle(final ContentStore store) {
        return Observable.fromCallable(() -> {
            final PKBeanFactory factory = new PKBeanFactory(store);
            try (InputStream in = store.openStream(BUNDLE_FILE)) {
                if (factory.parseBeans(in) == null) {
                    throw new IOException("unreadable " + BUNDLE_FILE);
                }
            }
            final Object bundle = factory.getBean2(BUNDLE_BEAN_ID);
            if (!(bundle instanceof ContentBundle)) {
                throw new IOException("no content bundle in " + BUNDLE_FILE);
            }
            return (ContentBundle) bundle;
        });
    }

    /** The table-of-contents navigation of the bundle, or null. */
    public static Navigation getNavigation(final ContentBundle bundle) {
        for (final Navigation navigation : bundle.getNavigation()) {
            if (TOC_NAVIGATION.equals(navigation.getType())) {
                return navigation;
            }
        }
        return null;
    }

    /** The text for the device language, else the first text; null without texts. */
    public static String toText(final Map<String, String> texts) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        final String text = texts.get(Locale.getDefault().getLanguage());
        return text != null ? text : texts.values().iterator().next();
    }
}
