/*
 * Exposes a content bundle to page JavaScript as JSON text. getPages serializes every entry of the
 * bundle index through contentToJson, and getToc serializes the bundle's navigation nodes through
 * navigationNodeToJson. Both return a JSON array as a string, so the script side must parse it.
 * The bundle is fixed at construction and is only read here.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentBundleJsBridge {

    private final ContentBundle bundle;

    public ContentBundleJsBridge(ContentBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Callable from JavaScript. It returns one JSON object per index content, in index order, and
     * "[]" when the index has no contents.
     */
    @JavascriptInterface
    public String getPages() {
        List<Content> contents = bundle.getIndex().getContents();

        JSONArray jsonArray = new JSONArray();
        for (Content content : contents) {
            JSONObject jsonContent = contentToJson(content);
            jsonArray.put(jsonContent);
        }

        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getToc() {
        Navigation navigation = BundleUtils.getNavigation(bundle);
        // BundleUtils.getNavigation may return null. Returning an empty array below keeps the
        // result parseable as a list instead of handing null to JavaScript.
        if (navigation != null) {
            List<NavigationNode> navigationNodes = navigation.getNavigationNodes();
            JSONArray jsonArray = new JSONArray();
            for (NavigationNode navigationNode : navigationNodes) {
                JSONObject jsonNavigationNode = navigationNodeToJson(navigationNode);
                jsonArray.put(jsonNavigationNode);
            }
            return jsonArray.toString();
        }
        return new JSONArray().toString();
    }

    /**
     * Builds one flat object per page. Strings go through JsonUtils.put, while numbers and
     * booleans use JSONObject.put directly; the checked JSONException from that path becomes an
     * IllegalStateException.
     */
    private static JSONObject contentToJson(Content content) {
        JSONObject jsonObject = new JSONObject();
        try {
            JsonUtils.put(jsonObject, "id", content.getId());
            jsonObject.put("pageIndex", content.getPageIndex());
            jsonObject.put("pageNumber", content.getPageNumber());
            JsonUtils.put(jsonObject, "pageLabel", content.getPageLabel());
            JsonUtils.put(jsonObject, "title", BundleUtils.toText(content.getTitles()));
            // The shortTitle key is built from the content's sections, not from a title.
            JsonUtils.put(jsonObject, "shortTitle", BundleUtils.toText(content.getSections()));
            JsonUtils.put(jsonObject, "alias", content.getAlias());
            // The preview flag is published to the script under the name showPurchaseSuggestion.
            jsonObject.put("showPurchaseSuggestion", content.isPreviewContent());
            jsonObject.put("placeholder", content.isPlaceholder());
            jsonObject.put("excludeFromPaging", content.isExcludeFromPaging());
            JsonUtils.put(jsonObject, "thumbnailURL", content.getThumbnailUrl());

            // Both branches set sharingEnabled. Without sharing properties it is false, and null
            // text and URL are handed to JsonUtils.
            SharingProperties sharingProperties = content.getSharing();
            if (sharingProperties != null) {
                jsonObject.put("sharingEnabled", true);
                JsonUtils.put(jsonObject, "sharingText", sharingProperties.getText());
                JsonUtils.put(jsonObject, "sharingURL", sharingProperties.getExternalUrl());
            } else {
                jsonObject.put("sharingEnabled", false);
                JsonUtils.put(jsonObject, "sharingText", (String) null);
                JsonUtils.put(jsonObject, "sharingURL", (String) null);
            }

            JsonUtils.put(jsonObject, "customData", content.getCustomData());

            return jsonObject;
        } catch (JSONException e) {
            throw new IllegalStateException("Could not convert Content to JSON");
        }
    }

    /**
     * Builds one table of contents entry. Title, section and teaser are flattened from lists by
     * BundleUtils.toText, and the icon URL is published as thumbnailURL.
     */
    private static JSONObject navigationNodeToJson(NavigationNode navigationNode) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "pageId", navigationNode.getPageId());
        JsonUtils.put(jsonObject, "pageAlias", navigationNode.getPageAlias());
        JsonUtils.put(jsonObject, "title", BundleUtils.toText(navigationNode.getTitles()));
        JsonUtils.put(jsonObject, "section", BundleUtils.toText(navigationNode.getSections()));
        JsonUtils.put(jsonObject, "shortTitle", navigationNode.getShortTitle());
        JsonUtils.put(jsonObject, "teaser", BundleUtils.toText(navigationNode.getDescriptions()));
        JsonUtils.put(jsonObject, "thumbnailURL", navigationNode.getIconUrl());
        return jsonObject;
    }
}
