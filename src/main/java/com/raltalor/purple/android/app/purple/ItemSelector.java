/*
 * Lets callers select an item by index and read a display label.
 */
package com.raltalor.purple.android.app.purple;

public interface ItemSelector {

    void selectIndex(int i);

    String getLabel();

}
