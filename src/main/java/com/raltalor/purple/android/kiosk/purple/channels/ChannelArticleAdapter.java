/*
 * Shows a publication's issues as article tiles in a RecyclerView. setArticles keeps the issues
 * that the purchases manager reports as visible and playable, sorts them with
 * IssueIndexComparator, and rebuilds a parallel list of view types: position 0 gets TYPE_FIRST and
 * every later position gets TYPE_REST. onCreateViewHolder uses that type to build a
 * TopArticleViewHolder or a FeedArticleViewHolder, handing it the layout config, scale and column
 * count saved by the latest setArticles call. onBindViewHolder binds the issue at the same
 * position, and onViewRecycled unbinds it.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.IssueIndexComparator;
import com.raltalor.purple.android.kiosk.purple.channels.articles.ArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.channels.articles.FeedArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.channels.articles.TopArticleViewHolder;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final Logger log = LoggerFactory.getLogger(ChannelArticleAdapter.class);

	protected static final Integer TYPE_FIRST = 1;
	protected static final Integer TYPE_REST = 2;

	private final HttpConfig appResources;

	private final de.psdev.asyncotto.EventBus imageLoader;

	private final FontLoader appSettings;

	private final PlaceholderDrawableLoader adapterListener;

	private final boolean assignIds;

	private final KioskPurchasesManager channelFilter;

	private final List<Issue> articles;

	/**
	 * One entry per article, at the same index as in articles. getItemCount reads this list, so it
	 * must be rebuilt whenever articles changes.
	 */
	private final ArrayList<Integer> viewTypes = new ArrayList<>(100);

	/**
	 * These three values are set only by setArticles and read when a holder is created. Until the
	 * first setArticles call they are null and zero.
	 */
	private ChannelLayoutConfig layoutConfig;

	private float articleScale;

	private int columns;

	/**
	 * Creates a new channel adapter instance.
	 *
	 * @param appResources   The {@link HttpConfig} instance
	 * @param channelFilter  The {@link KioskPurchasesManager} instance
	 * @param imageLoader    The {@link de.psdev.asyncotto.EventBus} instance
	 * @param appSettings    The {@link FontLoader} instance
	 * @param adapterListener The {@link PlaceholderDrawableLoader} instance
	 * @param assignIds      If true an id is assigned to the first article view
	 */
	public ChannelArticleAdapter(@NonNull final HttpConfig appResources,
	                            @NonNull final KioskPurchasesManager channelFilter,
	                            @NonNull final de.psdev.asyncotto.EventBus imageLoader,
	                            @NonNull final FontLoader appSettings,
	                            @NonNull final PlaceholderDrawableLoader adapterListener,
	                            final boolean assignIds) {
		super();

		this.appResources = appResources;
		this.channelFilter = channelFilter;
		this.imageLoader = imageLoader;
		this.appSettings = appSettings;
		this.adapterListener = adapterListener;
		this.assignIds = assignIds;

		articles = new ArrayList<>();

		// Stable ids are off, so the position-based ids from getItemId are not used as stable
		// identities.
		setHasStableIds(false);
	}

	public void setEnabled(final boolean enabled) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup root, final int type) {
		if (type == TYPE_FIRST) {
			final View itemView = LayoutInflater.from(root.getContext())
					.inflate(AppResources.layout.list_item_channel_article, root, false);

			// Only the first (top) tile can receive the fixed view id. Feed tiles never do.
			if (assignIds) {
				itemView.setId(AppResources.id.any_channel_article);
			}
			return new TopArticleViewHolder(itemView, appResources, imageLoader, appSettings, layoutConfig, articleScale, columns, adapterListener);
		} else if (type == TYPE_REST) {
			final View itemView = LayoutInflater.from(root.getContext())
					.inflate(AppResources.layout.list_item_channel_article, root, false);
			return new FeedArticleViewHolder(itemView, appResources, imageLoader, appSettings, layoutConfig, articleScale, columns, adapterListener);
		} else {
			// Any type other than 1 or 2 means viewTypes holds something fillViewTypes never adds.
			throw new RuntimeException("Invalid viewType");
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Holders of other types are left unbound. The position indexes articles directly, which
		// relies on articles and viewTypes having the same length.
		if (holder instanceof ArticleViewHolder) {
			((ArticleViewHolder) holder).bind(articles.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return viewTypes.size();
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int position) {
		return viewTypes.get(position);
	}

	@Override
	public void onViewRecycled(final RecyclerView.ViewHolder holder) {
		if (holder instanceof ArticleViewHolder) {
			((ArticleViewHolder) holder).unbind();
		}
	}

	public void setArticles(final Publication publication, final ChannelLayoutConfig layoutConfig,
			final float articleScale, final int columns) {
		// fromIterable is synchronous, so blockingGet returns on the calling thread. It yields a
		// sorted list of the issues that passed both filters, visible first and then playable.
		List<Issue> newArticles = Observable.fromIterable(publication.getIssues())
				.filter(VisibleArticleFilter.create(channelFilter))
				.filter(PlayableArticleFilter.create(channelFilter))
				.toSortedList(IssueIndexComparator.INSTANCE)
				.blockingGet();

		this.layoutConfig = layoutConfig;
		this.articleScale = articleScale;
		this.columns = columns;
		// articles is final, so it is refilled in place. The view types are rebuilt only after
		// this, so the two lists stay aligned.
		articles.clear();
		articles.addAll(newArticles);
		viewTypes.clear();
		fillViewTypes(viewTypes, articles);
		// Every row is redrawn, because old and new lists are not compared.
		notifyDataSetChanged();
	}

	/**
	 * Appends to newTypeList without clearing it, which is why setArticles clears it first. For
	 * example, 3 articles give [1, 2, 2] and an empty list adds nothing.
	 */
	protected void fillViewTypes(final List<Integer> newTypeList, final List<Issue> newArticles) {
		if (newArticles.isEmpty()) {
			return;
		}
		// first
		newTypeList.add(TYPE_FIRST);
		// rest
		final int newArticlesSize = newArticles.size();
		for (int i = 1; i < newArticlesSize; i++) {
			newTypeList.add(TYPE_REST);
		}
	}

	public void release() {
	}
}
