/*
 * Shows one pager page per channel. Once the view exists, a ChannelPagerAdapter is built from the
 * child fragment manager and the injected fragment factory and attached to the ViewPager. The
 * fragment then subscribes to the kiosk manager's updates. Each kiosk that arrives is filtered and
 * sorted by KioskUtils, using the purchases manager, and the resulting channels replace the
 * adapter's items on the main thread. The subscription is kept in a CompositeDisposable that
 * clearViews empties.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The channel screen of the kiosk: a page per channel publication the user can read, or one
 * EmptyChannelFragment while there is none.
 */
public class ChannelPagerFragment extends PurpleKioskBaseFragment {

    /**
     * Public so the activity component can set it in performInjection; the same holds for the
     * factory and the purchases manager.
     */
    public KioskManagerImpl manager;

    public KioskFragmentFactory fragmentFactory;

    public KioskPurchasesManager purchasesManager;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_channel_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pages are nested fragments, so the adapter gets the child fragment manager rather
        // than the activity's.
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getChildFragmentManager(), fragmentFactory);
        ((ViewPager) view.findViewById(AppResources.id.pager_channels)).setAdapter(adapter);
        // Each kiosk update replaces the whole item list; no channel info is passed to setItems.
        disposables.add(manager.kioskUpdates()
                .flatMap(kiosk -> KioskUtils.filterAndSortPublications(kiosk.getPublications(), true, purchasesManager))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> adapter.setItems(channels, null)));
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void clearViews() {
        // clear() disposes the subscriptions but leaves the container usable, so a recreated view
        // can add a new one.
        disposables.clear();
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return new BackStackListener.ToolbarState(true, false, false, null, true, true, true, true);
    }
}
