package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raltalor.purple.android.commons.BaseFragment;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.mvp.PresenterFactory;
import com.raltalor.purple.android.commons.mvp.PresenterHolder;
import com.raltalor.purple.android.commons.mvp.PresenterRegistry;
import com.raltalor.purple.android.kiosk.purple.ResultProvider;

import java.util.List;

/**
 * A base fragment that has several MVP related features:
 * <ul>
 * <li>keeps its {@link Presenter} in a {@link PresenterHolder} bound to the activity's {@link PresenterRegistry};</li>
 * <li>{@link #getPresenter()};</li>
 * <li>attaches {@link #getMvpView()} as the view of the {@link Presenter};</li>
 * <li>passes {@link #onActivityResult(int, int, Intent)} calls on to any nested fragment.</li>
 * </ul>
 * You mostly need to care about {@link #onViewReady(View, Bundle)},
 * {@link #getMvpView()} and {@link #getPresenter()}.
 *
 * @param <V> interface for another interaction with the attached view
 */
public abstract class PresenterFragment2<V, T extends Presenter<V>> extends BaseFragment implements com.raltalor.purple.android.app.ResultHandler, ResultProvider<V, T> {

    private PresenterRegistry listener;
    private final PresenterHolder<V, T> presenterDelegate = new PresenterHolder<>();
    private final PresenterFactory<T> viewListener = this::getHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The registry must come from the activity; any other context fails here, before onCreate
        // needs it.
        if (context instanceof PresenterRegistry) {
            listener = (PresenterRegistry) context;
        } else {
            throw new IllegalStateException(String.format("%s must be attached to an Activity that implements %s", getClass().getSimpleName(), PresenterRegistry.class.getSimpleName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the registry set in onAttach, which runs before onCreate.
        presenterDelegate.initPresenter(listener, savedInstanceState, viewListener);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);

        presenterDelegate.attachView(getMvpView());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterDelegate.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterDelegate.resume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass the result on to nested fragments
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Both the list and its entries are null-checked before forwarding.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment, the reverse of resume.
        presenterDelegate.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's state goes into the same bundle, after the fragment's own.
        presenterDelegate.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenterDelegate.destroy();
    }

    @Override
    public void onDestroyView() {
        // Detached before the view is destroyed, so the presenter never keeps a destroyed view.
        presenterDelegate.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released to the registry before the fragment itself is destroyed.
        presenterDelegate.release(listener);
        super.onDestroy();
    }

    public T getPresenter() {
        return presenterDelegate.getPresenter();
    }

    /**
     * Override this if you just need a View, no injections.
     *
     * @param view               a caller's view
     * @param savedInstanceState an optional state
     * @see #onViewCreated(View, Bundle)
     */
    protected void onViewReady(View view, Bundle savedInstanceState) {
    }

    /**
     * @return default mvpview to be injected in the presenter
     */
    public V getMvpView() {
        // Assumes this fragment implements V; otherwise override it, because the unchecked cast
        // only fails where V is used.
        return (V) this;
    }

    @Override
    public void handleResult(Intent result) {

    }

}
