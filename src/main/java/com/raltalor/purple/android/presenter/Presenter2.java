package com.raltalor.purple.android.presenter;

import java.util.List;

/**
 * The registry of the loaded presenter modules, by presenter name.
 */
public interface Presenter2 {

    /** The presenter of that name, or null when none loaded under it. */
    Presenter getPresenter(String presenterId);

    String getDefaultPresenterId();

    List<Presenter> getPresenters();
}
