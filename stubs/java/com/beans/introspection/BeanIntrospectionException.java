// Stand-in for the bean introspection library's exception (not served): thrown when a bean property has no accessors.
package com.beans.introspection;

public class BeanIntrospectionException extends Exception {

    public BeanIntrospectionException(final String message) {
        super(message);
    }
}
