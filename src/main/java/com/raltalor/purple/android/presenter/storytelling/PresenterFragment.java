/*
 * Ties a presenter's lifecycle to the fragment's through a PresenterHolder, using the hosting
 * activity as the PresenterRegistry. The holder is initialised in onCreate with the registry, the
 * saved state and a factory. It receives the view in onViewCreated, is created in onStart, resumed
 * and paused with the fragment, and destroyed in onStop. It loses the view in onDestroyView and is
 * released to the registry in onDestroy. onAttach must set host before onCreate reads it.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raltalor.purple.android.commons.mvp.PresenterFactory;
import com.raltalor.purple.android.commons.mvp.PresenterHolder;
import com.raltalor.purple.android.commons.mvp.PresenterRegistry;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.kiosk.purple.ResultProvider;
import com.raltalor.purple.android.presenter.BasePresenterFragment;

public abstract class PresenterFragment<V, T extends Presenter<V>> extends BasePresenterFragment implements ResultProvider<V, T> {
    /**
     * getHolder, passed as a method reference, is the PresenterFactory given to the holder in
     * onCreate.
     */
    private final PresenterFactory<T> presenterCallback = this::getHolder;
    private final PresenterHolder<V, T> presenterHelper = new PresenterHolder<>();
    private PresenterRegistry host;

    protected abstract void onAttachContext(Context context);

    protected void onViewReady(View view, Bundle savedInstanceState) {
    }

    public V asPresenterView() {
        // This unchecked cast holds only if the subclass implements V. Because of erasure, a
        // mismatch is not caught here.
        return (V) this;
    }

    @Override
    public void onAttach(Context context) {
        // onAttachContext runs before super.onAttach and before the registry check.
        onAttachContext(context);
        super.onAttach(context);
        // A context that is not a PresenterRegistry throws IllegalStateException naming this
        // fragment's class.
        if (context instanceof PresenterRegistry) {
            this.host = (PresenterRegistry) context;
            return;
        }
        throw new IllegalStateException(String.format("%s must be attached to an Activity that implements %s", new Object[]{getClass().getSimpleName(), PresenterRegistry.class.getSimpleName()}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenterHelper.initPresenter(this.host, savedInstanceState, this.presenterCallback);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
        this.presenterHelper.attachView(asPresenterView());
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenterHelper.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenterHelper.resume();
    }

    @Override
    public void onPause() {
        // The presenter is paused before super.onPause, mirroring resume after super.onResume.
        this.presenterHelper.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.presenterHelper.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.presenterHelper.destroy();
    }

    @Override
    public void onDestroyView() {
        // The view is detached before super.onDestroyView tears it down.
        this.presenterHelper.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.presenterHelper.release(this.host);
        super.onDestroy();
    }
}
