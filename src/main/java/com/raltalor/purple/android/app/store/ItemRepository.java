package com.raltalor.purple.android.app.store;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Interface to access a repository of items.
 */
public interface ItemRepository {

    /**
     * Returns a {@link List list} of {@link LibraryItem items} from the repository.
     */
    Flowable<List<LibraryItem>> getItems();

    /**
     * Returns a {@link List list} of {@link LibraryItem items} for the given product code and device type.
     */
    Flowable<List<LibraryItem>> fetchItems(final String productCode, final int deviceType);

    /**
     * Add an item to the repository.
     *
     * @param item the {@link LibraryItem item} that should be added to the repository.
     */
    void addItem(final LibraryItem item);

    /**
     * Returns whether the repository has an item for the given productCode.
     *
     * @param productCode productCode of a product to be checked
     */
    boolean hasItem(String productCode);

    /**
     * Returns the {@code LibraryItem} that is currently selected.
     *
     * @return the {@code LibraryItem} that is currently selected.
     */
    LibraryItem getSelectedItem();

    /**
     * Sets the {@code LibraryItem} that is currently selected.
     *
     * @param item the {@code LibraryItem} that is currently selected.
     */
    void setSelectedItem(LibraryItem item);

    /**
     * Returns whether an item is stored for the given URL and position; the check uses both
     * values.
     */
    boolean isItemStored(final String url, final int position);

    /**
     * Removes the given item from the repository and reports the outcome as a boolean.
     */
    boolean removeItem(final LibraryItem item);

    void update(final LibraryItem item);

}
