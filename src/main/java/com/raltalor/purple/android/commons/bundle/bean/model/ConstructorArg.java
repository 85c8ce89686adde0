/*
 * XML model of one constructor-arg element. All attributes and children are optional, so any mix
 * of ref, value, type, bean and array can arrive together.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A constructor argument: a value of a type, a reference, an inner bean or an array of beans.
 */
@Root(name = "constructor-arg", strict = false)
public class ConstructorArg {

    @Attribute(required = false)
    private String ref;

    @Attribute(required = false)
    private String value;

    @Attribute(required = false)
    private String type;

    @Element(required = false)
    private Bean bean;

    /**
     * Not inline, so the beans sit inside a wrapping element named array rather than directly
     * under constructor-arg. When that element is absent, the field is null.
     */
    @ElementList(entry = "bean", required = false)
    private List<Bean> array;

    public String getRef() {
        return ref;
    }

    public String getValue() {
        return value;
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
}
