package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.mvp.PresenterFactory;
import com.raltalor.purple.android.commons.mvp.PresenterHolder;
import com.raltalor.purple.android.commons.mvp.PresenterRegistry;

/**
 * Base {@link android.support.v4.app.Fragment} that takes care of the correct lifecycle handling of {@link Presenter} and
 * associated {@link android.view.View}.
 * <p>
 * Subclasses have to implement {@link #getHolder()}.
 *
 * @param <V> The supported `V`iew type. Typically the class itself.
 * @param <T> The {@link Presenter} it is bound to.
 */
public abstract class BaseMvpFragment<V, T extends Presenter<V>> extends PurpleKioskBaseFragment
        implements ResultProvider<V, T> {

    /**
     * Host for presenter lifecycle.
     */
    private PresenterRegistry host;

    /**
     * Wrapper that takes care of {@link android.view.View} and {@link Presenter} lifecycle.
     */
    private final PresenterHolder<V, T> presenterHolder = new PresenterHolder<>();

    /**
     * Factory callback for when {@link Presenter} has to be created.
     */
    private final PresenterFactory<T> presenterCallback = this::getHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach: host is used later in onCreate to init the presenter and in
        // onDestroy to release it, so the Activity must implement PresenterRegistry.
        if (!(context instanceof PresenterRegistry)) {
            throw new IllegalStateException(String.format("%s must be attached to an Activity that implements %s",
                    getClass().getSimpleName(),
                    PresenterRegistry.class.getSimpleName()));
        }
        host = (PresenterRegistry) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set up the presenter here so getPresenter() can be called in onCreate() directly
        presenterHolder.initPresenter(host, savedInstanceState, presenterCallback);
    }

    /**
     * Final so the view is always attached after setupView. Subclasses put their view setup in
     * setupView instead, so widgets are ready before the presenter sees the view.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view, savedInstanceState);
        presenterHolder.attachView(asView());
    }

    /**
     * Called when {@link android.view.View} is ready to be setup. Does nothing by default.
     *
     * @param view               View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as
     *                           given here.
     */
    protected void setupView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterHolder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterHolder.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle written here is the savedInstanceState later passed to initPresenter in
        // onCreate.
        presenterHolder.saveState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterHolder.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenterHolder.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is detached here. The presenter is released in onDestroy, so it stays in
        // the holder between onDestroyView and onDestroy.
        presenterHolder.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same host that was stored in onAttach.
        presenterHolder.release(host);
    }

    public T getPresenter() {
        return presenterHolder.getPresenter();
    }

    /**
     * Because of erasure, this cast is not checked here. If a subclass does not implement V, a
     * ClassCastException is thrown only where the result is used as V.
     */
    @SuppressWarnings("unchecked")
    public V asView() {
        return (V) this;
    }
}
