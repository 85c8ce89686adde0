package com.raltalor.purple.android.kiosk.purple.categories;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.Map;

/**
 * A kiosk category of categories.xml: its id, the kiosk tags it selects and its name by language.
 */
@Root(name = "category", strict = false)
public class Category {

    @Attribute(name = "identifier")
    private String identifier;

    @Attribute(name = "tags", required = false)
    private String tags;

    @ElementMap(name = "name", entry = "text", key = "lang", attribute = true, required = false)
    private Map<String, String> name;

    public String getIdentifier() {
        return identifier;
    }

    public String getTags() {
        return tags;
    }

    public Map<String, String> getName() {
        return name;
    }
}
