/*
 * Stores an int position set at construction and never exposed.
 */
package com.raltalor.purple.android.presenter.storytelling.model;

public class Slot {
    private final int position;

    public Slot(int position) {
        this.position = position;
    }

}
