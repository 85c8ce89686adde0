package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * A bean property (a dotted name sets a property of a nested bean): a value of a type, a
 * reference, an inner bean, an array of beans or a map of beans.
 */
@Root(name = "property", strict = false)
public class Property {

    @Attribute
    private String name;

    @Attribute(required = false)
    private String value;

    @Attribute(required = false)
    private String ref;

    @Attribute(required = false)
    private String type;

    @Element(required = false)
    private Bean bean;

    @ElementList(entry = "bean", required = false)
    private List<Bean> array;

    @ElementMap(entry = "entry", key = "key", attribute = true, required = false)
    private Map<String, Bean> map;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public Bean getBean() {
        return bean;
    }

    public List<Bean> getArray() {
        return array;
    }

    public Map<String, Bean> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return "Property{name=" + name + ", value=" + value + ", ref=" + ref + ", type=" + type + "}";
    }
}
