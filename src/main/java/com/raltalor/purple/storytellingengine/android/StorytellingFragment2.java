/*
 * Hosts a StorytellingEngine2 in a support fragment. onCreateView creates the engine and adds its
 * view, and onViewCreated starts loading with state from the saved bundle or from restoreState.
 * onLoaded hides the progress view and applies any state given while loading. The engine runs only
 * while the fragment is resumed and visible to the user, which onResume, onPause and
 * visibilityHandler enforce. onDestroyView destroys the engine, and the next onCreateView creates
 * a new one.
 */
package com.raltalor.purple.storytellingengine.android;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment showing one page with a {@link StorytellingEngine2}. Subclasses give the config and the
 * page's HTML target and react to the engine's events.
 */
public abstract class StorytellingFragment2 extends Fragment implements StorytellingEngine2.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingFragment2.class);

    /**
     * Bundle key for the serialized page state.
     */
    private static final String STATE_ENGINE = "STATE_ENGINE";

    /** The fragment's arguments, kept in its argument bundle. */
    public static class Arguments {

        public Arguments() {
        }

        public Arguments(Bundle bundle) {
        }

        public Bundle toBundle() {
            return new Bundle();
        }
    }

    /** Told when the host shows or hides the page. */
    public interface VisibilityHandler {
        void onVisible();

        void onInvisible();
    }

    protected Arguments arguments;
    protected View progressView;
    protected VisibilityHandler visibilityHandler;
    private StorytellingEngine2 engine;
    /**
     * State given before the page is shown, applied in onViewCreated or onLoaded.
     */
    private PageState pendingState;
    /**
     * True from onLoaded until onDestroyView; state is saved only while it is set.
     */
    private boolean loaded;

    protected abstract StorytellingConfig createConfig();

    protected abstract String getEntryPointUrl();

    protected Arguments createArguments(Bundle args) {
        return new Arguments(args);
    }

    protected boolean hasLoadingIndicator() {
        return true;
    }

    protected void onPrepare(Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments stays null when the fragment has no argument bundle.
        if (getArguments() != null) {
            arguments = createArguments(getArguments());
        }
        onPrepare(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.st_fragment_storytelling, container, false);
        progressView = view.findViewById(R.id.st_progress);
        progressView.setVisibility(hasLoadingIndicator() ? View.VISIBLE : View.GONE);
        // createConfig runs once per view, since each view gets a new engine.
        engine = new StorytellingEngine2(getActivity(), createConfig(), this);
        ((ViewGroup) view.findViewById(R.id.container_storytelling)).addView(engine.getStorytellingView(), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        visibilityHandler = new VisibilityHandler() {
            @Override
            public void onVisible() {
                // A visible page resumes only while the fragment itself is resumed; hiding always
                // pauses.
                if (isResumed()) {
                    engine.resume();
                }
            }

            @Override
            public void onInvisible() {
                engine.pause();
            }
        };
        onEngineAttached();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PageState state = pendingState;
        // State from the saved bundle wins over pending state; if it cannot be read, the pending
        // state is used instead.
        if (savedInstanceState != null && savedInstanceState.getByteArray(STATE_ENGINE) != null) {
            try {
                state = PageState.fromBytes(savedInstanceState.getByteArray(STATE_ENGINE));
            } catch (IOException e) {
                LOG.warn("Could not read the saved page state: {}", e.getMessage());
            }
        }
        // Cleared so onLoaded does not apply the same state a second time after the load has
        // restored it.
        pendingState = null;
        engine.load(getEntryPointUrl(), state);
    }

    protected void onEngineAttached() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not visible to the user stays paused until
        // visibilityHandler.onVisible.
        if (getUserVisibleHint()) {
            engine.resume();
        }
    }

    @Override
    public void onPause() {
        engine.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the page is shown, so recreating the fragment during a load
        // starts without state.
        if (engine != null && loaded) {
            try {
                outState.putByteArray(STATE_ENGINE, engine.saveState().toBytes());
            } catch (IOException e) {
                LOG.warn("Could not save the page state: {}", e.getMessage());
            }
        }
    }

    @Override
    public void onDestroyView() {
        engine.destroy();
        // Reset so saveState returns an empty state until the next view has loaded.
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onLoaded(StorytellingEngine2 storytellingEngine) {
        loaded = true;
        progressView.setVisibility(View.GONE);
        // Applies state that restoreState stored while loading, after the load's own restore, so
        // it takes precedence.
        if (pendingState != null) {
            storytellingEngine.restoreState(pendingState);
            pendingState = null;
        }
    }

    /** Called by subclasses once the page is shown and their own setup is done. */
    protected void onContentReady() {
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        // The error code fills the placeholder, and the exception is logged with its stack trace.
        LOG.warn("Could not show the page: {}", errorCode, exception);
        showError();
    }

    protected void showError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart(StorytellingEngine2 storytellingEngine) {
    }

    @Override
    public void onPause(StorytellingEngine2 engine) {
    }

    @Override
    public void onAction(StorytellingAction action) {
    }

    @Override
    public void onStageChanged(StageWidget widget) {
    }

    @Override
    public void onSceneChanged(SceneWidget sceneWidget) {
    }

    /** The state of the page's widgets, empty before the page is shown. */
    public PageState saveState() {
        // Before load, and after the view is destroyed, this returns an empty state.
        return engine != null && loaded ? engine.saveState() : new PageState();
    }

    /** Applies a saved state now, or once the page is shown. */
    public void restoreState(PageState state) {
        if (engine != null && loaded) {
            engine.restoreState(state);
        } else {
            // Kept until onLoaded or the next onViewCreated applies it; a later call replaces it.
            pendingState = state;
        }
    }

    public void jumpToFragment(String elementId, JumpToElementAlignment alignment) {
        if (engine != null) {
            engine.jumpToElement(elementId, alignment);
        }
    }

    public void setVisibleRect(Rect visibleRect) {
        if (engine != null) {
            engine.updateVisibility(visibleRect);
        }
    }

    /**
     * Null before the first onCreateView.
     */
    public EngineLifecycle getEngineLifecycle() {
        return engine;
    }
}
