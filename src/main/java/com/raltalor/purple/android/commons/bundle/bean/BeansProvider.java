package com.raltalor.purple.android.commons.bundle.bean;

import com.raltalor.purple.android.commons.bundle.bean.model.Beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The bean definitions parsed so far, searched in parse order.
 */
class BeansProvider {

    private final List<Beans> beans = new ArrayList<>();

    void add(final Beans parsed) {
        beans.add(parsed);
    }

    List<Beans> getBeans() {
        return beans;
    }
}
