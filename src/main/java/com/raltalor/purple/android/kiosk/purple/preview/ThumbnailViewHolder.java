/*
 * Displays one navigation node as a page thumbnail with its label and title, and reports clicks on
 * it to the listener. showNode cancels any thumbnail load still running for the previous node. It
 * then resolves a cached file named after the icon URL on an IO thread and has Glide draw it on
 * the main thread. clearListener also cancels the load and forgets the node, so clicks after
 * recycling do nothing.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ThumbnailViewHolder} is a {@link BaseViewHolder} displaying a thumbnail, title and label
 * of a {@link NavigationNode} and reporting clicks on it.
 */
class ThumbnailViewHolder extends BaseViewHolder implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(ThumbnailViewHolder.class);

    private final ImageView thumbnail;

    private final TextView labelView;

    private final TextView titleView;

    private final View infoContainer;

    /**
     * The pending thumbnail load, or null when none is in flight.
     */
    private Disposable disposable;

    private NavigationNode navigationNode;

    /**
     * Parent directory for the cached thumbnail files; while it is unset, new File treats the file
     * name as a relative path.
     */
    private File cacheDir;

    /**
     * The base holder is used raw, so items arrive as Object and are cast here; binding anything
     * other than a NavigationNode throws ClassCastException.
     */
    @Override
    public void bind(Object item) {
        showNode((NavigationNode) item);
    }

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        // The whole item view is the click target, and onClick forwards each click to the
        // listener.
        itemView.setOnClickListener(this);
        thumbnail = (ImageView) ViewUtils.findView(itemView, AppResources.id.img_page_thumb);
        infoContainer = ViewUtils.findView(itemView, AppResources.id.container_page_info);
        titleView = (TextView) ViewUtils.findView(itemView, AppResources.id.txt_page_title);
        labelView = (TextView) ViewUtils.findView(itemView, AppResources.id.txt_page_label);
    }

    public void showNode(NavigationNode node) {
        navigationNode = node;
        final String iconUrl = node.getIconUrl();
        // Disposing first stops a slow load for an earlier node from drawing into this reused view
        // after the new node is bound.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            disposable = Observable.fromCallable(
                () -> {
                    // The cache file name comes from UrlUtils.toFileName of the icon URL, so the
                    // same URL always maps to the same cached file.
                    File targetFile = new File(cacheDir, UrlUtils.toFileName(iconUrl));
                    return DeviceUtils.resolveFile(thumbnail.getContext(), targetFile);
                }
            )
                .map(file -> String.format("file://%s", file.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    file -> Glide.with(itemView)
                        .applyDefaultRequestOptions(RequestOptions.noAnimation())
                        .load(file)
                        .into(thumbnail),
                    throwable -> LOG.warn("Could not load thumbnail: {}", throwable.getMessage(), throwable)
                );
        } else {
            // With no icon URL the image is cleared, so a reused view does not keep showing the
            // previous page's thumbnail.
            thumbnail.setImageDrawable(null);
        }
        ViewUtils.setText(labelView, node.getPageLabel());
        ViewUtils.setText(titleView, BundleUtils.toText(node.getTitles()));
        // Resets the info container to full opacity on each bind.
        infoContainer.setAlpha(1f);
    }

    @Override
    public void clearListener() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Dropping the node turns later clicks into no-ops, even if a listener is set again before
        // the next bind.
        navigationNode = null;
        super.clearListener();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when there is no listener or no bound node.
        if (listener != null && navigationNode != null) {
            listener.onNodeClick(navigationNode);
        }
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
