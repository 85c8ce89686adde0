/*
 * Base for kiosk dialogs that injects dependencies when the fragment attaches. onAttach resolves a
 * PurpleKioskContextActivityComponent, looking first at the parent fragment and then at the
 * context, and passes it to the abstract performInjection(component). If neither source implements
 * HasPurpleKioskActivityComponent, attachment fails with IllegalStateException. Subclasses that
 * get dependencies another way can override performInjection(Context) to skip the lookup entirely.
 * onDestroyView empties the view cache after the superclass teardown.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.BaseDialogFragment;

import java.util.HashMap;

public abstract class KioskBaseDialogFragment extends BaseDialogFragment {
    private HashMap viewCache;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so fields are set before any later lifecycle
        // callback reads them.
        performInjection(context);
        super.onAttach(context);
    }

    /**
     * Overridable hook; leaving it empty bypasses component resolution and its exception.
     */
    protected void performInjection(Context context) {
        performInjection(getKioskContextActivityComponent(context));
    }

    /**
     * Resolves the component from the parent fragment first, then from the context.
     */
    private final PurpleKioskContextActivityComponent getKioskContextActivityComponent(Context context) {
        Fragment parentFragment = getParentFragment();
        PurpleKioskContextActivityComponent component;
        if (parentFragment instanceof HasPurpleKioskActivityComponent) {
            component = ((HasPurpleKioskActivityComponent) parentFragment).getPurpleKioskContextActivityComponent();
        } else if (context instanceof HasPurpleKioskActivityComponent) {
            component = ((HasPurpleKioskActivityComponent) context).getPurpleKioskContextActivityComponent();
        } else {
            Package pkg = getClass().getPackage();
            // The message names the fragment class and both candidates to show why neither
            // supplied a component.
            String message = "Unknown parent fragment or context for " + pkg.getName() + "." + getClass().getSimpleName() + ": " + parentFragment + " / " + context;
            throw new IllegalStateException(message);
        }

        return component;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Each subclass decides what the component injects; an empty body injects nothing.
     */
    protected abstract void performInjection(PurpleKioskContextActivityComponent component);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
