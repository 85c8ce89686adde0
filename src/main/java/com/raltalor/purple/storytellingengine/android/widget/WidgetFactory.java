/*
 * Turns a page description into widget models, and models into controllers. read picks a model
 * class from the "type" string, copies the fields of that type, lets the model read its common
 * fields and, for container models, reads the "widgets" array recursively into the children.
 * create maps each model to its controller by instanceof checks. readAction builds one tap action
 * through an ActionFactory chosen by "actionType".
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.view.View;

import com.raltalor.purple.scriptingengine.android.actions.ActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.ExecuteJsFunctionActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.OpenFileActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.OpenWebUrlActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.TogglePopupActionFactory;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.media.video.FullscreenOrientationMode;
import com.raltalor.purple.storytellingengine.android.widget.media.video.StopBehavior;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoViewOptions;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.popup.FullscreenMode;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupController;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.text.TextFrame;
import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewController;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Reads widget models from a page description and makes the controller for each model type. */
public final class WidgetFactory {

    /** The kinds of a widget's actions by their "actionType", made as a script's are. */
    private static final Map<String, ActionFactory> ACTIONS = new HashMap<>();

    static {
        // Keys must match "actionType" exactly, case included. The map is filled once when the
        // class loads and is only read afterwards.
        ACTIONS.put("OpenFile", new OpenFileActionFactory());
        ACTIONS.put("OpenWebUrl", new OpenWebUrlActionFactory());
        ACTIONS.put("ExecuteJsFunction", new ExecuteJsFunctionActionFactory());
        ACTIONS.put("TogglePopup", new TogglePopupActionFactory());
    }

    /**
     * No instances; every member is static.
     */
    private WidgetFactory() {
    }

    /** Makes one of a widget's actions; an unknown type gives null. */
    public static StorytellingAction readAction(JSONObject json) throws JSONException {
        // A missing or unknown actionType finds no factory and gives null. A JSONException from
        // the factory goes to the caller; BaseWidget.onTap logs it and skips that action.
        ActionFactory factory = ACTIONS.get(json.optString("actionType"));
        return factory != null ? factory.createActionFromJson(json) : null;
    }

    /** Reads one widget; an unknown type gives null. */
    public static WidgetModel read(JSONObject json, ReferenceSize referenceSize) {
        // Type names match case-sensitively. An unmatched type returns null before any field is
        // read, which drops that widget and, inside a container, its whole subtree.
        String type = json.optString("type");
        WidgetModel model;
        if ("webView".equals(type)) {
            WebViewWidget webView = new WebViewWidget();
            webView.setUrl(json.optString("url", null));
            // interactive defaults to true; clipped defaults to false.
            webView.setInteractive(json.optBoolean("interactive", true));
            webView.setClipped(json.optBoolean("clipped"));
            model = webView;
        } else if ("image".equals(type)) {
            model = new ImageWidgetModel();
        } else if ("text".equals(type)) {
            TextFrame text = new TextFrame();
            text.setText(json.optString("text"));
            text.setHyphenated(json.optBoolean("hyphenated"));
            text.setVerticalFadingEdgeEnabled(json.optBoolean("fadingEdge"));
            if (json.has("scrolling")) {
                // The value is upper-cased with Locale.ROOT, so any letter case works whatever the
                // device locale. A name that is no ScrollingDirection constant makes valueOf throw
                // IllegalArgumentException out of read.
                text.setScrollingOptions(new ScrollingOptions(ScrollingOptions.ScrollingDirection.valueOf(json.optString("scrolling").toUpperCase(Locale.ROOT))));
            }
            model = text;
        } else if ("scene".equals(type)) {
            model = new SceneWidget();
        } else if ("popup".equals(type)) {
            PopupModel popup = new PopupModel();
            popup.setBackgroundColor(json.optString("backgroundColor", null));
            popup.setDismissOnTap(json.optBoolean("dismissOnTap"));
            popup.setFadeInDuration((float) json.optDouble("fadeIn", 0));
            popup.setFadeOutDuration((float) json.optDouble("fadeOut", 0));
            // A missing fullscreen key means OFF, and an unknown name makes valueOf throw. Both
            // fade durations default to 0.
            popup.setFullscreenMode(FullscreenMode.valueOf(json.optString("fullscreen", "OFF").toUpperCase(Locale.ROOT)));
            model = popup;
        } else if ("video".equals(type)) {
            // The four view flags default to false. stopBehavior defaults to LEAVE_FULLSCREEN and
            // orientation to MATCH_APP; each name is upper-cased before valueOf, which throws on
            // an unknown one.
            model = new VideoWidgetModel(new VideoViewOptions(json.optBoolean("loop"), json.optBoolean("controls"),
                    json.optBoolean("autoplay"), json.optBoolean("muted")),
                    StopBehavior.valueOf(json.optString("stopBehavior", "LEAVE_FULLSCREEN").toUpperCase(Locale.ROOT)),
                    FullscreenOrientationMode.valueOf(json.optString("orientation", "MATCH_APP").toUpperCase(Locale.ROOT)));
        } else {
            return null;
        }
        // Runs for every known type, after its own fields are set, with the reference size the
        // bounds were authored for.
        model.read(json, referenceSize);
        // Only container models get children; a "widgets" array on any other type is ignored.
        if (model instanceof ContainerWidgetModel) {
            JSONArray children = json.optJSONArray("widgets");
            for (int i = 0; children != null && i < children.length(); i++) {
                // Children are read with the same reference size. A child of unknown type returns
                // null and is skipped, so the others keep their order.
                WidgetModel child = read(children.optJSONObject(i), referenceSize);
                if (child != null) {
                    ((ContainerWidgetModel) model).getChildren().add(child);
                }
            }
        }
        return model;
    }

    public static AbstractWidgetController<? extends WidgetModel, ? extends View> create(EngineLifecycle engine,
            WidgetModel model, AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        // The checks run in this order, so a model matching more than one class gets the first
        // matching controller. Any other model gets null, and ContainerWidgetController.setupView
        // skips it.
        if (model instanceof WebViewWidget) {
            return new WebViewController(engine, (WebViewWidget) model, parent);
        } else if (model instanceof TextFrame) {
            return new TextWidget(engine, (TextFrame) model, parent);
        } else if (model instanceof ImageWidgetModel) {
            return new ImageWidgetController(engine, (ImageWidgetModel) model, parent);
        } else if (model instanceof PopupModel) {
            return new PopupController(engine, (PopupModel) model, parent);
        } else if (model instanceof SceneWidget) {
            return new SceneController(engine, (SceneWidget) model, parent);
        } else if (model instanceof VideoWidgetModel) {
            return new VideoWidgetController(engine, (VideoWidgetModel) model, parent);
        }
        return null;
    }
}
