/*
 * Drives one page on Android. The constructor builds the view and the named services that widgets
 * fetch through getService. load reads the description and document on an io thread, then show
 * builds a StageController on the main thread and attaches it to the view. fit rescales the stage
 * after show and on every view size change. paused and destroyed decide whether resume, pause and
 * a late show have any effect, and destroy releases the named threads, any pending load and the
 * stage. Widgets send actions back through executeAction.
 */
package com.raltalor.purple.storytellingengine.android;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import com.raltalor.purple.storytellingengine.android.graphics.BitmapLoader;
import com.raltalor.purple.storytellingengine.android.service.ResourceProvider;
import com.raltalor.purple.storytellingengine.android.service.StylesheetRuleService;
import com.raltalor.purple.storytellingengine.android.util.WidgetControllerUtils;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.action.JsFunctionAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.ScriptLoader;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebView;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Reads one page, lays out its widgets in a {@link StorytellingView} and drives them. */
public class StorytellingEngine2 implements EngineLifecycle, StoryController {

    /**
     * Events for the host; load errors and the show steps arrive on the main thread, and
     * onStageChanged comes before onLoaded.
     */
    public interface Listener {
        void onStart(StorytellingEngine2 engine);

        void onLoaded(StorytellingEngine2 engine);

        void onPause(StorytellingEngine2 engine);

        void onError(String errorCode, Exception exception);

        void onAction(StorytellingAction action);

        void onStageChanged(StageWidget widget);

        void onSceneChanged(SceneWidget sceneWidget);
    }

    /**
     * Error code passed to onError when reading or parsing the page fails.
     */
    public static final String ERROR_LOAD = "LOAD_FAILED";

    private final Context context;
    private final StorytellingConfig config;
    private final Listener listener;
    private final StorytellingView view;
    private final StorytellingLog log = new StorytellingLog();
    /**
     * Services keyed by the names that getService callers ask for.
     */
    private final Map<String, Object> services = new HashMap<>();
    private final ThreadProvider threadProvider = new ThreadProvider();
    private StorytellingDocument document;
    private StageController stage;
    private Disposable loading;
    /**
     * Starts paused, so stage.onResume only runs after resume has been called.
     */
    private boolean paused = true;
    private boolean destroyed;

    public StorytellingEngine2(Context context, StorytellingConfig config, Listener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        view = new StorytellingView(context);
        // Refits on each size change; fit does nothing until a stage exists and the view has a
        // width.
        view.setSizeListener((width, height) -> fit());
        if (config.isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        services.put("javascriptManager", new ScriptLoader(context));
        services.put("bitmapLoadingService", new BitmapLoader(context.getResources(), config));
        services.put("resourceProvider", new ResourceProvider(context.getResources(), config.getContent()));
        services.put("stylesheetRuleService", new StylesheetRuleService(config.getContent(), config.getStylesheet()));
        // Registered under the config identifier until destroy unregisters it.
        AppServices.getInstance(context).register(config.getIdentifier(), this);
    }

    /** Reads the page with the given HTML target off the main thread, then shows it with the saved state. */
    public void load(String targetUrl, PageState state) {
        // The view size is read here on the calling thread, not on the io thread. It becomes the
        // page size when the description gives none, so a view not yet laid out gives 0 by 0 and
        // later a scale of 1.
        final int width = view.getWidth();
        final int height = view.getHeight();
        // Kept so destroy can dispose a load still in progress.
        loading = Single.fromCallable(() -> StorytellingDocument.read(targetUrl, readDescription(targetUrl), width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(doc -> show(doc, state), e -> listener.onError(ERROR_LOAD, (Exception) e));
    }

    /**
     * Returns null when there is no target, no content, no derivable path or no such file, so the
     * document falls back to defaults.
     */
    private String readDescription(String targetUrl) throws Exception {
        String path = targetUrl != null ? StorytellingDocument.descriptionPath(targetUrl) : null;
        if (path == null || config.getContent() == null || !config.getContent().exists(path)) {
            return null;
        }
        try (InputStream in = config.getContent().openStream(path)) {
            return IOUtils.toString(in, Charset.forName("UTF-8"));
        }
    }

    void show(StorytellingDocument doc, PageState state) {
        // A result that arrives after destroy is dropped rather than attached to a released view.
        if (destroyed) {
            return;
        }
        document = doc;
        stage = new StageController(this, doc.getRoot(), scene -> listener.onSceneChanged((SceneWidget) scene.getModel()));
        stage.attach(view);
        listener.onStageChanged(doc.getRoot());
        // Fit right after attaching, because the view may already be laid out and no size change
        // would follow.
        fit();
        // After the stage has loaded, state is restored before onLoaded, and the stage is resumed
        // only if resume was called while loading.
        stage.load(state, () -> {
            if (state != null) {
                restoreState(state);
            }
            listener.onLoaded(this);
            if (!paused) {
                stage.onResume();
            }
        });
    }

    /**
     * The scale comes from the config's fit strategy with the view and page sizes, and falls back
     * to 1 when the page width is 0.
     */
    private void fit() {
        if (stage == null || view.getWidth() == 0) {
            return;
        }
        int pageWidth = document.getRoot().getReferenceSize().getWidth();
        int pageHeight = document.getRoot().getReferenceSize().getHeight();
        stage.setScale(pageWidth > 0 ? config.getContentFitStrategy().getScale(view.getWidth(), view.getHeight(),
                pageWidth, pageHeight) : 1f);
    }

    public StorytellingDocument getDocument() {
        return document;
    }

    public PageState saveState() {
        PageState state = new PageState();
        if (stage != null) {
            // Widget state is stored under the stage model's id, "stage" unless the description
            // sets one.
            stage.saveState(state.getWidgetState(stage.getModel().getId()));
        }
        return state;
    }

    public void restoreState(PageState state) {
        if (stage != null) {
            stage.restoreState(state.getWidgetState(stage.getModel().getId()));
        }
    }

    /** Tells the widgets which part of the page is seen. */
    public void updateVisibility(Rect visibleRect) {
        if (stage != null) {
            stage.updateVisibility(visibleRect);
        }
    }

    /** Scrolls the element with the given id into view: a widget's view, or an element of the HTML page. */
    public void jumpToElement(String elementId, JumpToElementAlignment alignment) {
        // A widget with that id takes precedence; only otherwise is the id looked for inside the
        // HTML page.
        AbstractWidgetController<? extends WidgetModel, ? extends View> target = findWidgetControllerById(elementId);
        AbstractWidgetController<? extends WidgetModel, ? extends View> page = findWidgetControllerById("page");
        if (target != null && target.getView() != null) {
            // A rectangle in the view's own coordinates covering the whole view, so the whole
            // widget is asked onto the screen.
            target.getView().requestRectangleOnScreen(new Rect(0, 0, target.getView().getWidth(), target.getView().getHeight()));
        } else if (page != null && page.getView() instanceof StorytellingWebView) {
            // CENTER maps to "center", BOTTOM to "end", and every other alignment, including null,
            // to "start".
            String block = alignment == JumpToElementAlignment.CENTER ? "center"
                    : alignment == JumpToElementAlignment.BOTTOM ? "end" : "start";
            ((StorytellingWebView) page.getView()).getWebView().evaluateJavascript("(function(e){if(e)e.scrollIntoView({block:'"
                    + block + "'});})(document.getElementById(" + org.json.JSONObject.quote(elementId) + "))", null);
        }
    }

    /**
     * A script function call goes to the config's script engine. Non-blocking actions go through the widgets first;
     * what none of them consumes goes to the host.
     */
    @Override
    public void executeAction(StorytellingAction action) {
        // Script function calls go only to the script engine; neither widgets nor the listener see
        // them.
        if (action instanceof JsFunctionAction) {
            config.getScriptEngine().executeJsFunction(action.getName(), ((JsFunctionAction) action).getArgs());
            return;
        }
        // Blocking actions, and every action before a stage exists, skip the widgets and go
        // straight to the listener.
        if (!action.isBlocking() && stage != null) {
            stage.dispatchAction(action);
            if (action.isConsumed()) {
                return;
            }
        }
        listener.onAction(action);
    }

    @Override
    public Map<String, SceneController> getSceneControllers() {
        // A LinkedHashMap keeps the scenes in stage child order; each child is cast to
        // SceneController.
        Map<String, SceneController> scenes = new LinkedHashMap<>();
        if (stage != null) {
            for (AbstractWidgetController<? extends WidgetModel, ? extends View> scene : stage.getChildControllers()) {
                scenes.put(scene.getModel().getId(), (SceneController) scene);
            }
        }
        return scenes;
    }

    @Override
    public AbstractWidgetController<? extends WidgetModel, ? extends View> findWidgetControllerById(String id) {
        return WidgetControllerUtils.findById(stage, id);
    }

    @Override
    public void resume() {
        // Each paused-to-running change calls onStart once; after destroy, resume does nothing.
        if (paused && !destroyed) {
            paused = false;
            if (stage != null) {
                stage.onResume();
            }
            listener.onStart(this);
        }
    }

    @Override
    public void pause() {
        // Repeated pauses call stage.onPause and onPause only once.
        if (!paused) {
            paused = true;
            if (stage != null) {
                stage.onPause();
            }
            listener.onPause(this);
        }
    }

    public void destroy() {
        // Pausing first lets the stage and listener see onPause before the stage is detached.
        pause();
        destroyed = true;
        AppServices.getInstance(context).unregister(config.getIdentifier(), this);
        threadProvider.shutdown();
        if (loading != null) {
            loading.dispose();
        }
        if (stage != null) {
            stage.onDetach();
            view.removeAllViews();
            // With the stage gone, state, visibility and lookup calls that check it do nothing.
            stage = null;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Object getService(String name) {
        return services.get(name);
    }

    @Override
    public StorytellingConfig getConfig() {
        return config;
    }

    @Override
    public StorytellingView getStorytellingView() {
        return view;
    }

    @Override
    public StorytellingLog getLog() {
        return log;
    }

    @Override
    public ThreadProvider getThreadProvider() {
        return threadProvider;
    }

    @Override
    public StoryController getStoryController() {
        return this;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
