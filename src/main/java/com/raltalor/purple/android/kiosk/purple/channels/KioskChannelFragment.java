/*
 * Shows the articles of one channel publication in a staggered grid and opens a tapped issue
 * through the kiosk context. newInstance puts the publication id and a first-channel flag into the
 * arguments, and injection goes through a channel child component built around this fragment. When
 * the view is created, the channel config is loaded off the main thread and the layout for the
 * current orientation is chosen; only then does the fragment subscribe to kiosk updates and pass
 * the matching publication to the adapter. Issue selections arrive over the event bus between
 * onStart and onStop. clearViews disposes the subscriptions and releases the adapter.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueOpenedEvent;
import com.squareup.otto.Subscribe;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.slf4j.LoggerFactory;

/**
 * The articles of one channel publication in a grid; a tapped article opens in the reader.
 */
public class KioskChannelFragment extends PurpleKioskBaseFragment {

    ChannelArticleAdapter channelArticleAdapter;

    KioskManagerImpl manager;

    public ChannelConfigManager channelConfigManager;

    public KioskContext kioskContext;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Arguments survive recreation of the fragment; the publication id key must match the one read
     * in onViewCreated.
     */
    public static KioskChannelFragment newInstance(String publicationId, boolean isFirstChannel) {
        Bundle args = new Bundle();
        args.putString("ARG_PUBLICATION_ID", publicationId);
        args.putBoolean("ARGS_IS_FIRST_CHANNEL", isFirstChannel);
        KioskChannelFragment fragment = new KioskChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // Unlike the pager fragment, this fragment is injected through a child component whose
        // module receives this fragment.
        component.channelComponentBuilder().kioskChannelFragmentModule(new KioskChannelFragmentModule(this)).build().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the saved bundle to the config manager as is, which is null on first creation; the
        // matching save is in saveState.
        channelConfigManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_channel, container, false);
    }

    /**
     * Columns: as many teaser widths as fit the screen in multi-column layouts, else one; the text
     * scales with the tile width against the configured teaser width.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView grid = view.findViewById(AppResources.id.recycler_channel_articles);
        // Assumes the fragment was made by newInstance; without arguments this call throws.
        String publicationId = getArguments().getString("ARG_PUBLICATION_ID");
        Configuration configuration = getResources().getConfiguration();
        // The config is read on the io scheduler, and the result is handled on the main thread
        // because it touches views.
        disposables.add(channelConfigManager.getChannelConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(config -> {
            ChannelLayoutConfig layout = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? config.getLandscape() : config.getPortrait();
            // Example: screenWidthDp 800 and teaserWidth 300 give 800 / 300 = 2 columns. A screen
            // narrower than one teaser, 250 / 300 = 0, is raised to 1 by Math.max.
            int columns = layout.multiColumn ? Math.max(1, configuration.screenWidthDp / layout.teaserWidth) : 1;
            // The cast avoids integer division. With 800 dp across 2 columns of 300, the scale is
            // 800 / 600 ≈ 1.33; a single column of 300 on 360 dp gives 1.2.
            float scale = (float) configuration.screenWidthDp / (columns * layout.teaserWidth);
            grid.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
            grid.setAdapter(channelArticleAdapter);
            // Subscribed only after the layout is known and added to the same disposables.
            // Maybe.fromCallable completes empty when the lookup returns null, so kiosk updates
            // without this publication are skipped.
            disposables.add(manager.kioskUpdates()
                    .flatMapMaybe(kiosk -> Maybe.fromCallable(() -> KioskUtils.findPublicationById(kiosk, publicationId)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(publication -> channelArticleAdapter.setArticles(publication, layout, scale, columns)));
        }, e -> LoggerFactory.getLogger(KioskChannelFragment.class).warn("No channel config: {}", e.getMessage())));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus delivers @Subscribe methods only to registered objects, so selections are
        // handled only between onStart and onStop.
        mEventBus.register(this);
    }

    @Override
    public void onStop() {
        mEventBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onIssueSelected(IssueSelectedEvent event) {
        Issue issue = event.getIssue();
        // A selection without an issue is ignored.
        if (issue == null) {
            return;
        }
        // The grid holds only articles the user has access to.
        Bundle extras = KioskUtils.buildChannelArguments(issue, null, true);
        // The issue info bundle is nested inside the extras under its own key.
        extras.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments(issue));
        kioskContext.openIssue(issue.getId(), issue.getVersion(), issue.getAlias(), extras);
        KioskListener listener = kioskContext.getKioskListener();
        // The kiosk listener may be absent; the opened event is reported only when one is set.
        if (listener != null) {
            listener.onFirstEvent(new IssueOpenedEvent(issue));
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        // Stores the config manager's state, which onCreate restores.
        channelConfigManager.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void clearViews() {
        disposables.clear();
        // Subscriptions are cleared first, so no later update calls setArticles on the released
        // adapter.
        channelArticleAdapter.release();
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }
}
