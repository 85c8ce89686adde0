/*
 * Root of a parsed bean descriptor, holding its bean children as an inline list.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of a bean descriptor file: {@code <beans><bean id=".." class="..">..</bean>..</beans>}.
 */
@Root(name = "beans", strict = false)
public class Beans {

    @ElementList(inline = true, entry = "bean", required = false)
    private List<Bean> beans;

    /**
     * Searches in document order, so with duplicate ids the first one wins. A null id, no beans or
     * no match give null, and beans without an id never match.
     */
    public Bean getBean(final String id) {
        if (beans != null && id != null) {
            for (final Bean bean : beans) {
                if (id.equals(bean.getId())) {
                    return bean;
                }
            }
        }
        return null;
    }
}
