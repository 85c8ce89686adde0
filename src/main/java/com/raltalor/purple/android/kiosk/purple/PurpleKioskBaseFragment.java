/*
 * Base for kiosk fragments that, in attachContext, finds a shared
 * PurpleKioskContextActivityComponent and hands it to the subclass through performInjection.
 * Lookup tries the parent fragment, then the host context, then an overridable hook. The component
 * is stored and re-exposed so child fragments resolve it the same way. The class also caches child
 * views by resource id and clears that cache when the view is destroyed.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raltalor.purple.android.commons.BaseFragment;

import de.psdev.asyncotto.EventBus;

import java.util.HashMap;

public abstract class PurpleKioskBaseFragment extends BaseFragment implements HasPurpleKioskActivityComponent {

	private PurpleKioskContextActivityComponent kioskContextActivityComponent;

	public EventBus mEventBus;

	public ViewModelProvider.Factory viewModelFactory;

	public final ViewModelProvider.Factory getViewModelFactory() {
		return viewModelFactory;
	}

	protected abstract void performInjection(PurpleKioskContextActivityComponent component);

	@Override
	protected final void attachContext(Context context) {
		// Stored before injection so that getPurpleKioskContextActivityComponent already returns
		// it while performInjection runs.
		kioskContextActivityComponent = getKioskContextActivityComponent(context);

		performInjection(kioskContextActivityComponent);
	}

	public void onArgumentsChanged() {
		// stub
	}

	@Override
	public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
		return kioskContextActivityComponent;
	}

	/**
	 * Lookup order: a parent fragment that holds a component, then an activity that holds one (the preview activity), then the
	 * subclass hook.
	 */
	private PurpleKioskContextActivityComponent getKioskContextActivityComponent(final Context context) {
		PurpleKioskContextActivityComponent contextActivityComponent;
		Fragment parentFragment = getParentFragment();

		if (parentFragment instanceof HasPurpleKioskActivityComponent) {
			final HasPurpleKioskActivityComponent hasComponent = (HasPurpleKioskActivityComponent) parentFragment;
			contextActivityComponent = hasComponent.getPurpleKioskContextActivityComponent();
		} else if (context instanceof HasPurpleKioskActivityComponent) {
			contextActivityComponent = ((HasPurpleKioskActivityComponent) context).getPurpleKioskContextActivityComponent();
		} else {
			contextActivityComponent = createKioskContextActivityComponent(parentFragment, context);
		}
		return contextActivityComponent;
	}

	protected PurpleKioskContextActivityComponent createKioskContextActivityComponent(final Fragment parentFragment, final Context context) {

		// The default hook fails fast. A subclass used outside a component-holding parent or
		// activity must override it.
		throw new IllegalStateException("Unknown parent fragment and context: " + parentFragment + " / " + context);
	}


	/**
	 * Maps resource ids to views of the current view hierarchy. It is created lazily on the first
	 * lookup.
	 */
	private HashMap viewCache;

	public View findCachedView(int resId) {
		if (viewCache == null) viewCache = new HashMap();
		// Keys are autoboxed Integer ids. A stored null, from an id not found earlier, looks the
		// same as a miss, so such ids are searched again on each call.
		View rv = (View) viewCache.get(resId);
		if (rv == null) {
			View mainView = getView();
			// Before the view exists or after it is gone, nothing is cached and null is returned.
			if (mainView == null) {
				return null;
			}
			rv = mainView.findViewById(resId);
			viewCache.put(resId, rv);
		}
		return rv;
	}

	public void clearViewCache() {
		if (viewCache != null) viewCache.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing after destruction stops views from the old hierarchy being returned once a new
		// view is created.
		clearViewCache();
	}
}
