/*
 * Maps the categories XML root with Simple XML. The optional description holds text entries keyed
 * by their lang attribute, and the category elements are collected inline into a list. Because
 * strict is false, unknown elements are ignored.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The root of categories.xml: a description by language and the categories to choose from.
 */
@Root(name = "categories", strict = false)
public class Categories {

    @Element(name = "description", required = false)
    private Description description;

    /**
     * Starts as an empty list rather than null.
     */
    @ElementList(inline = true, entry = "category", required = false)
    private List<Category> categories = new ArrayList<>();

    public Description getDescription() {
        return description;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Returns the category with the given identifier, or null.
     */
    public Category findByIdentifier(final String identifier) {
        // Linear scan that returns the first match, so if identifiers repeat, the earlier category
        // wins. The argument may be null: equals then matches nothing and the method returns null.
        for (Category category : categories) {
            if (category.getIdentifier().equals(identifier)) {
                return category;
            }
        }
        return null;
    }

    @Root(strict = false)
    public static class Description {

        @ElementMap(entry = "text", key = "lang", attribute = true, inline = true, required = false)
        private Map<String, String> value;

        public Map<String, String> getValue() {
            return value;
        }
    }
}
