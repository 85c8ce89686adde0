package com.raltalor.purple.android.app.purple.connect.composer;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Diffs two lists by a key per item: equal keys are the same item, and equal items have the same
 * contents.
 */
public abstract class KeyDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> oldList;

    private final List<T> newList;

    public KeyDiffCallback(List<T> oldList, List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    public abstract String getKey(T item);

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return getKey(oldList.get(oldItemPosition)).equals(getKey(newList.get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
