package com.raltalor.purple.android.commons.bundle.bean;

import java.lang.reflect.Method;

/**
 * Sets a property on a bean through its setter; a bean without that setter is left as it is.
 */
final class BeanPropertyUtils {

    private static final BeanPropertyUtils INSTANCE = new BeanPropertyUtils();

    private final AccessorCache accessors = new AccessorCache();

    static BeanPropertyUtils getInstance() {
        return INSTANCE;
    }

    synchronized void setProperty(final Object bean, final String name, final Object value) {
        try {
            final Method method = accessors.getDescriptor(bean.getClass(), name).getWriteMethod();
            if (method != null) {
                method.invoke(bean, value);
            }
        } catch (final Exception e) {
            // the bean has no such property
        }
    }
}
