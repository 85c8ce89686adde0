/*
 * Drives the preview list of one channel item. Position 0 is always a spacer; after it come either
 * the thumbnails of the table of contents set by setToc or, while no nodes are set and an item is,
 * a single download row. The download row's state comes from the KioskSettings lookup in setItem
 * or from setIssueState and markDownloadQueued, and taps on the button or a page go to the
 * PreviewAdapterListener. destroy drops the listener and the toc.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

import java.io.File;
import java.util.EnumSet;

/**
 * The list of the issue preview: a leading space over the issue info, then the page thumbnails
 * of the loaded table of contents or, while none is loaded, one row that downloads the content of
 * the offered item (the preview or the issue) and shows its download state.
 */
public class PreviewAdapter extends PageThumbnailAdapter implements PageThumbnailAdapter.OnNodeClickListener {

    public interface PreviewAdapterListener {
        void onTocDownloadRequested(ChannelItem item);

        void onPreviewClosed();

        void onNavigationNodeSelected(NavigationNode node);
    }

    private static final int TYPE_PAGE = 0;
    private static final int TYPE_DOWNLOAD = 1;
    private static final int TYPE_SPACE = 2;
    /**
     * States in which the download row disables its button and shows its progress bar.
     */
    private static final EnumSet<IssueState> DOWNLOADING_STATES = EnumSet.of(IssueState.DOWNLOAD_QUEUED, IssueState.DOWNLOADING, IssueState.POST_PROCESSING);

    private final KioskSettings issueDownloadManager;
    private final ConnectivityService connectivityService;
    private PreviewAdapterListener listener;
    private IssueState issueState;
    /**
     * Item offered for download; tocItem is the item whose contents are shown, held in a separate
     * field.
     */
    private ChannelItem item;
    private ChannelItem tocItem;
    private Navigation navigation;
    private ContentBundle contentBundle;

    public PreviewAdapter(Context context, IssueState issueState, KioskSettings issueDownloadManager, ConnectivityService connectivityService) {
        super(context);
        this.issueState = issueState;
        this.issueDownloadManager = issueDownloadManager;
        this.connectivityService = connectivityService;
        setOnNodeClickListener(this);
    }

    public void setListener(PreviewAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * navigation must be non-null, since its nodes are read here; once a non-empty node list is
     * set, the page rows replace the download row even while an item is set.
     */
    public void setToc(ChannelItem tocItem, Navigation navigation, ContentBundle contentBundle, File bundleDir) {
        this.tocItem = tocItem;
        this.navigation = navigation;
        this.contentBundle = contentBundle;
        setNodes(navigation.getNavigationNodes(), bundleDir);
    }

    public void clearToc() {
        tocItem = null;
        navigation = null;
        contentBundle = null;
        setNodes(null, null);
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public ChannelItem getTocItem() {
        return tocItem;
    }

    public ContentBundle getContentBundle() {
        return contentBundle;
    }

    public void setItem(ChannelItem item) {
        this.item = item;
        // The state is read afresh from the download manager for each new item, replacing any
        // earlier one.
        this.issueState = issueDownloadManager.getIssueState(item);
        notifyDataSetChanged();
    }

    public void clearItem() {
        item = null;
        notifyDataSetChanged();
    }

    public ChannelItem getItem() {
        return item;
    }

    public IssueState getIssueState() {
        return issueState;
    }

    public void setIssueState(IssueState issueState) {
        this.issueState = issueState;
        notifyDataSetChanged();
    }

    public void markDownloadQueued(ChannelItem issue) {
        // Only an update for the shown item, matched by id, changes the state; other items are
        // ignored.
        if (item != null && item.getId().equals(issue.getId())) {
            setIssueState(IssueState.DOWNLOAD_QUEUED);
        }
    }

    public void destroy() {
        // The listener is cleared first, and button clicks read the field when they happen, so no
        // callback follows destroy.
        listener = null;
        clearToc();
    }

    @Override
    public void onNodeClick(NavigationNode node) {
        if (listener != null) {
            listener.onNavigationNodeSelected(node);
        }
    }

    private boolean showsDownload() {
        return nodes.isEmpty() && item != null;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 nodes the types are space, page, page, page; with no nodes and an item set they
        // are space, download.
        return position == 0 ? TYPE_SPACE : showsDownload() ? TYPE_DOWNLOAD : TYPE_PAGE;
    }

    @Override
    public int getItemCount() {
        // The spacer adds one row: 3 nodes give 4 rows, no nodes with an item give 2, and no nodes
        // without an item give only the spacer.
        return 1 + (showsDownload() ? 1 : super.getItemCount());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACE) {
            return new BaseViewHolder<Object>(inflater.inflate(AppResources.layout.list_item_preview_spacer, parent, false)) {
                @Override
                public void bind(Object item) {
                }
            };
        } else if (viewType != TYPE_DOWNLOAD) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new BaseViewHolder<ChannelItem>(inflater.inflate(AppResources.layout.list_item_preview_download, parent, false)) {
            @Override
            public void bind(ChannelItem channelItem) {
                final boolean downloading = DOWNLOADING_STATES.contains(issueState);
                final Button button = (Button) itemView.findViewById(AppResources.id.btn_download_preview);
                // Connectivity is checked only at bind, so the button follows the connection only
                // when the row is rebound, for example through setIssueState.
                button.setEnabled(!downloading && connectivityService.isConnected());
                button.setOnClickListener(v -> {
                    if (PreviewAdapter.this.listener != null) {
                        PreviewAdapter.this.listener.onTocDownloadRequested(channelItem);
                    }
                });
                itemView.findViewById(AppResources.id.progress_download_preview).setVisibility(downloading ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            // The spacer holder ignores its bound value.
            holder.bind(null);
        } else if (showsDownload()) {
            holder.bind(item);
        } else {
            // Page rows are shifted by the spacer, so position 3 binds node 2 through the parent's
            // binding.
            super.onBindViewHolder(holder, position - 1);
        }
    }
}
