/*
 * Finds the getter and setter of a named bean property by reflection and caches the pair per class
 * and property name. A property counts as found if either accessor exists. Otherwise
 * BeanIntrospectionException is thrown and nothing is cached, so the next call scans again.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import com.beans.introspection.BeanIntrospectionException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches the getter and setter of a bean property per class and property name.
 */
class AccessorCache {

    private final Map<String, Descriptor> descriptors = new HashMap<>();

    Descriptor getDescriptor(final Class<?> clazz, final String name) throws BeanIntrospectionException {
        // The key joins class and property: Content and "pageIndex" give
        // "com.raltalor.purple.android.commons.bundle.Content#pageIndex".
        final String key = clazz.getName() + '#' + name;
        Descriptor descriptor = descriptors.get(key);
        if (descriptor == null) {
            // The first letter is capitalised, so "pageIndex" gives "PageIndex" and the scan looks
            // for getPageIndex or isPageIndex and for setPageIndex; an empty name throws
            // StringIndexOutOfBoundsException here.
            final String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method read = null;
            Method write = null;
            // getMethods returns public methods only, inherited ones included, and matches by name
            // and parameter count alone.
            for (final Method method : clazz.getMethods()) {
                final String methodName = method.getName();
                final int params = method.getParameterTypes().length;
                if (params == 0 && (methodName.equals("get" + suffix) || methodName.equals("is" + suffix))) {
                    read = method;
                } else if (params == 1 && methodName.equals("set" + suffix)) {
                    write = method;
                }
            }
            if (read == null && write == null) {
                throw new BeanIntrospectionException("no property " + name + " in " + clazz.getName());
            }
            descriptor = new Descriptor(read, write);
            descriptors.put(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Either method may be null when the property is read-only or write-only, so callers must
     * check before invoking.
     */
    static final class Descriptor {

        private final Method readMethod;
        private final Method writeMethod;

        Descriptor(final Method readMethod, final Method writeMethod) {
            this.readMethod = readMethod;
            this.writeMethod = writeMethod;
        }

        Method getReadMethod() {
            return readMethod;
        }

        Method getWriteMethod() {
            return writeMethod;
        }
    }
}
