/*
 * Builds the widget tree for one page from an optional JSON description. The description's own
 * fields configure a stage, which holds one scene per entry of "scenes"; without "scenes", it
 * holds a single scene named "scene" that carries the top-level "widgets". The first scene also
 * gets a full-size web view of the HTML target at index 0. descriptionPath gives the path the
 * caller must read and pass in as the description.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.ReferenceSize;
import com.raltalor.purple.storytellingengine.android.widget.WidgetFactory;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page as the engine reads it: the page's HTML target fills the first scene, and the optional
 * description beside it ("page.json" for "page.html") sets the page size and style and adds widgets:
 * {"width", "height", "style", "widgets": [...]} or {"scenes": [{"id", "widgets": [...]}]}.
 */
public class StorytellingDocument {

    /**
     * Stage built by read; every scene is one of its children.
     */
    private final StageWidget root;

    StorytellingDocument(StageWidget root) {
        this.root = root;
    }

    public StageWidget getRoot() {
        return root;
    }

    /** The description's path for an HTML target, or null for a target without extension. */
    static String descriptionPath(String targetUrl) {
        // Drops any query or fragment, so "a/page.html?x=1#top" becomes "a/page.html".
        String path = targetUrl.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "a/page.html" gives "a/page.json", while
        // "v1.2/page" (dot at 2, slash at 4) and "page" (-1 is not greater than -1) give null.
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) + ".json" : null;
    }

    static StorytellingDocument read(String targetUrl, String description, int defaultWidth, int defaultHeight)
            throws JSONException {
        // Without a description, width and height fall back to the defaults, and the page gets one
        // empty scene.
        JSONObject json = description != null ? new JSONObject(description) : new JSONObject();
        ReferenceSize size = new ReferenceSize(json.optInt("width", defaultWidth), json.optInt("height", defaultHeight));
        // The stage reads a copy, so adding "id" and "fill" leaves the parsed description
        // unchanged.
        JSONObject stageJson = new JSONObject(json.toString());
        // The stage id defaults to "stage"; saved page state is keyed by this id.
        stageJson.put("id", json.optString("id", "stage"));
        stageJson.put("fill", true);
        StageWidget stage = new StageWidget();
        stage.read(stageJson, size);
        JSONArray scenes = json.optJSONArray("scenes");
        if (scenes == null) {
            scenes = new JSONArray().put(new JSONObject().put("id", "scene")
                    .put("widgets", json.optJSONArray("widgets") != null ? json.optJSONArray("widgets") : new JSONArray()));
        }
        for (int i = 0; i < scenes.length(); i++) {
            // Forcing "scene" as the type makes WidgetFactory build a SceneWidget, so the cast
            // below holds; this changes the parsed entry in place.
            JSONObject sceneJson = scenes.getJSONObject(i).put("type", "scene").put("fill", true);
            SceneWidget scene = (SceneWidget) WidgetFactory.read(sceneJson, size);
            if (i == 0 && targetUrl != null) {
                // Inserted before the scene's own widgets.
                scene.getChildren().add(0, pageWebView(targetUrl, size));
            }
            stage.getChildren().add(scene);
        }
        return new StorytellingDocument(stage);
    }

    private static WidgetModel pageWebView(String targetUrl, ReferenceSize size) throws JSONException {
        // The id "page" is the one the engine looks up when it scrolls the HTML page.
        WebViewWidget page = (WebViewWidget) WidgetFactory.read(new JSONObject().put("type", "webView")
                .put("id", "page").put("url", targetUrl).put("interactive", true).put("fill", true), size);
        page.setLayoutMode(LayoutMode.MATCH_PARENT);
        return page;
    }
}
