/*
 * Feeds a ViewPager with one fragment per publication in a channel, or with a single empty-channel
 * page once a list has been set and it is empty. setItems snapshots the old ids, swaps the list
 * and calls notifyDataSetChanged. The pager then asks getItemPosition about each live page, which
 * compares the page's publication index in the new list against the snapshot to decide whether the
 * page is kept or rebuilt.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import android.support.v4.app.FragmentStatePagerAdapter;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelInfo;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Order defines page positions; getItem indexes into it directly by position.
     */
    private final List<Publication> items = new ArrayList<>();

    /**
     * Ids of the list as it stood before the latest setItems, read only by getItemPosition.
     */
    private final List<String> previousIds = new ArrayList<>();

    private final KioskFragmentFactory fragmentProvider;

    private ChannelInfo itemState;

    /**
     * Stays false until the first setItems, so before any data arrives getCount is 0 and no
     * empty-channel page shows.
     */
    private boolean showPlaceholder;

    ChannelPagerAdapter(final FragmentManager fragmentManager,final KioskFragmentFactory fragmentProvider) {
        super(fragmentManager);
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public Fragment getItem(final int position) {
        if (items.isEmpty()) {
            return new EmptyChannelFragment();
        } else {
            final Publication item = items.get(position);
            // itemState is whatever the latest setItems passed; the last argument is true only for
            // the first page.
            return fragmentProvider.createIssueFragment(item, itemState, position == 0);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        //noinspection SimplifiableIfStatement
        final boolean itemsAddedAfterEmpty = object instanceof EmptyChannelFragment && !items.isEmpty();
        final boolean itemsRemovedAfterNotEmpty = object instanceof KioskChannelFragment && items.isEmpty();
        // Switching between empty and non-empty changes the page type, so every old page has to be
        // dropped.
        if (itemsAddedAfterEmpty || itemsRemovedAfterNotEmpty) {
            return POSITION_NONE;
        } else if (object instanceof KioskChannelFragment) {
            final Bundle args = ((KioskChannelFragment) object).getArguments();
            final String itemId = args.getString("ARG_PUBLICATION_ID");
            if (itemId != null) {
                // FragmentStatePagerAdapter keeps its pages by position, so only a page that stays at
                // its position is kept; a moved or removed one is made again.
                final int index = indexOfPublication(itemId);
                // Example: old ids [A, B, C] and new items [A, C]: A is at 0 in both and is kept,
                // C moves from 2 to 1 and is rebuilt, B is missing (-1) and is removed.
                return index != -1 && index == previousIds.indexOf(itemId) ? POSITION_UNCHANGED : POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        // Example: after setItems with an empty list the count is 1 and getItem(0) returns an
        // EmptyChannelFragment.
        return showPlaceholder && items.isEmpty() ? 1 : items.size();
    }

    public List<Publication> getItems() {
        // Read-only view over the live list, so it reflects later setItems calls.
        return Collections.unmodifiableList(items);
    }

    public void setItems(final List<Publication> newItems, final ChannelInfo itemState) {
        this.showPlaceholder = true;
        this.itemState = itemState;
        // The snapshot has to come from the old items before they are cleared and before
        // notifyDataSetChanged runs getItemPosition, otherwise every page would be compared
        // against the new list.
        previousIds.clear();
        for (final Publication item : items) {
            previousIds.add(item.getId());
        }
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    private int indexOfPublication(final String id) {
        for (int i = 0, size = items.size(); i < size; i++) {
            final Publication publication = items.get(i);
            if (id.equals(publication.getId())) {
                return i;
            }
        }
        return -1;
    }

}
