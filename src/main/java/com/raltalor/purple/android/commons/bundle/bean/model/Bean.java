/*
 * XML model of a single bean element, read by the Simple XML framework. Every attribute and list
 * is optional. With strict = false, unknown attributes and child elements are ignored instead of
 * failing the parse.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One bean: its class, constructor arguments and properties, or with {@code ref} a reference to
 * a bean defined elsewhere.
 */
@Root(name = "bean", strict = false)
public class Bean {

    @Attribute(required = false)
    private String id;

    @Attribute(name = "class", required = false)
    private String beanClass;

    @Attribute(name = "ref", required = false)
    private String referencedBeanId;

    /**
     * Inline lists take the constructor-arg and property children directly under the bean element.
     * A bean with none of them leaves the field null, not empty.
     */
    @ElementList(inline = true, entry = "constructor-arg", required = false)
    private List<ConstructorArg> constructorArgs;

    @ElementList(inline = true, entry = "property", required = false)
    private List<Property> properties;

    public String getId() {
        return id;
    }

    public String getBeanClass() {
        return beanClass;
    }

    public String getReferencedBeanId() {
        return referencedBeanId;
    }

    public List<ConstructorArg> getConstructorArgs() {
        return constructorArgs;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Leaves out arguments and properties, so two beans that differ only there print alike.
     */
    @Override
    public String toString() {
        return "Bean{id=" + id + ", class=" + beanClass + ", ref=" + referencedBeanId + "}";
    }
}
