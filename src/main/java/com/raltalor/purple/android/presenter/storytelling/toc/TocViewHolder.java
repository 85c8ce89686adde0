/*
 * Fills one table-of-contents row from a NavigationNode according to TocOptions and loads its
 * thumbnail in the background. bind sets page number, section, title and thumbnail visibility, and
 * in the large thumbnail layout also hides the info block when nothing in it would show. Thumbnail
 * loading resolves the file on an io thread and hands a file URL to Glide on the main thread; the
 * subscription lives in a CompositeDisposable that unbind clears, so the adapter calls unbind when
 * the row is recycled.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.support.v7.widget.RecyclerView;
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
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TocViewHolder extends RecyclerView.ViewHolder {

    private static final Logger LOG = LoggerFactory.getLogger(TocViewHolder.class);

    /**
     * Holds the pending thumbnail subscription; clear() disposes it but leaves the container
     * usable for the next bind.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final ContentStore contentManager;
    private final TocOptions options;
    private final ImageView thumbnail;
    private final TextView sectionView;
    private final TextView titleView;
    private final TextView pageNumberView;
    private final View thumbnailContainer;
    private final View pageInfoContainer;

    TocViewHolder(View view, ContentStore contentManager, TocOptions style) {
        super(view);
        this.contentManager = contentManager;
        this.options = style;
        // Views are looked up once here and reused for every node this holder binds.
        thumbnail = (ImageView) ViewUtils.findView(view, AppResources.id.img_page_thumb);
        sectionView = (TextView) ViewUtils.findView(view, AppResources.id.txt_page_section);
        titleView = (TextView) ViewUtils.findView(view, AppResources.id.txt_page_title);
        pageNumberView = (TextView) ViewUtils.findView(view, AppResources.id.txt_page_number);
        thumbnailContainer = ViewUtils.findView(view, AppResources.id.container_thumbnail);
        pageInfoContainer = ViewUtils.findView(view, AppResources.id.container_page_info);
    }

    public void bind(NavigationNode node) {
        boolean pageNumbers = options.isShowPageNumbers();
        if (pageNumbers) {
            String pageNumber = node.getPageLabel();
            // An empty or null label becomes "", so the number view stays visible but blank rather
            // than keeping text from a previous node.
            String numberString = TextUtils.isEmpty(pageNumber) ? "" : pageNumber;
            pageNumberView.setText(numberString);
            pageNumberView.setVisibility(View.VISIBLE);
        } else {
            pageNumberView.setVisibility(View.GONE);
        }
        boolean titles = options.isShowTitles();
        if (titles) {
            setTextOrHide(sectionView, BundleUtils.toText(node.getSections()));
            setTextOrHide(titleView, BundleUtils.toText(node.getTitles()));
        } else {
            sectionView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

        boolean thumbnails = options.isShowThumbnails();
        // Mirrors TocAdapter's test for the large layout, so this branch runs only for rows
        // inflated from a large layout.
        boolean large = options.getStyle() == TocStyle.LARGE && thumbnails;
        if (large) {
            // Hide the info container when none of its texts would be shown.
            boolean containerNumberMissing = !pageNumbers || TextUtils.isEmpty(node.getPageLabel());
            boolean containerSectionMissing = !titles || TextUtils.isEmpty(BundleUtils.toText(node.getSections()));
            boolean containerTitlesMissing = !titles || TextUtils.isEmpty(BundleUtils.toText(node.getTitles()));
            if (containerNumberMissing && containerSectionMissing && containerTitlesMissing) {
                pageInfoContainer.setVisibility(View.GONE);
            } else {
                pageInfoContainer.setVisibility(View.VISIBLE);
            }
        }

        String iconUrl = node.getIconUrl();
        if (thumbnails && !TextUtils.isEmpty(iconUrl)) {
            thumbnailContainer.setVisibility(View.VISIBLE);
            loadThumbnail(iconUrl);
        } else {
            // With no thumbnail to load the container is hidden in the large layout or when
            // thumbnails are off, but stays visible in the small layout with thumbnails on (small
            // style, thumbnails on, empty iconUrl gives VISIBLE); clearing through Glide removes
            // any image left from a previous node.
            thumbnailContainer.setVisibility(large || !thumbnails ? View.GONE : View.VISIBLE);
            Glide.with(itemView).clear(thumbnail);
        }
    }


    public void unbind() {
        disposables.clear();
    }

    private void loadThumbnail(String iconUrl) {
        // The subscription is added to disposables so unbind can cancel it before a late result
        // reaches a recycled row.
        disposables.add(Observable.fromCallable(() -> {
            File thumbnailFile = new File(contentManager.resolvePath(UrlUtils.toFileName(iconUrl)));
            return DeviceUtils.resolveFile(thumbnail.getContext(), thumbnailFile);
        })
                               .map(file -> String.format("file://%s", file.toString()))
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(url -> Glide.with(itemView)
                                                      .applyDefaultRequestOptions(RequestOptions.centerCropTransform())
                                                      .load(url)
                                                      .into(thumbnail), error -> {
                               // A failure while resolving the file is logged and the image
                               // emptied rather than left showing another node's thumbnail.
                               LOG.error(error.getMessage(), error);
                               thumbnail.setImageDrawable(null);
                           }));

    }

    /**
     * Null or empty text hides the view instead of leaving an empty gap.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

}
