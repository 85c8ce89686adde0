/*
 * Shows a table of contents for a content bundle in a focusable popup with a close button and a
 * RecyclerView fed by TocAdapter. The constructor marks the node for the current page and sizes
 * the popup: on phones the content is measured and capped, on tablets the given Size is used. It
 * then scrolls the list to the current node after the first layout. Tapping an entry resolves its
 * target URL to a page in the bundle, posts a JumpToPageEvent on the event bus and closes the
 * popup. updatePosition applies the sizing rules again when the caller moves the popup.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TocPopupWindow extends PopupWindow
	implements View.OnClickListener, TocAdapter.OnItemClickListener
{
	/**
	 * Immutable width and height handed in by the caller. On phones the height is only an upper
	 * bound.
	 */
	public static class Size
	{
		private final int width;

		private final int height;

		public Size(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		public int getWidth()
		{
			return this.width;
		}

		public int getHeight()
		{
			return this.height;
		}
	}

	/**
	 * Immutable coordinates, passed straight to PopupWindow.update.
	 */
	public static class Position
	{
		private final int x;
		private final int y;

		public Position(int x, int y)
		{
			this.x = x;
			this.y = y;
		}

		public int getX()
		{
			return this.x;
		}

		public int getY()
		{
			return this.y;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(TocPopupWindow.class);

	final LinearLayoutManager layoutManager;
	private final Context context;
	private final ContentBundle bundle;
	private final de.psdev.asyncotto.EventBus eventBus;
	private final TocOptions navigator;
	private final TocAdapter adapter;
	private final RecyclerView tocList;
	private final ImageButton closeButton;
	/**
	 * Height cap for phones, refreshed from Size in the constructor and in updatePosition. Tablets
	 * do not read it.
	 */
	private int maxHeight;

	public TocPopupWindow(final Context context, final ContentBundle bundle,
		final ContentStore contentStore, final de.psdev.asyncotto.EventBus eventBus, final TocOptions navigator,
		final Content scrollItem, final Size size)
	{
		super(context);

		this.context = context;
		this.bundle = bundle;
		this.eventBus = eventBus;
		this.navigator = navigator;

		this.setAnimationStyle(android.R.style.Animation_Dialog);

		// Outside touches and focus let the popup close when the user taps elsewhere or presses
		// back.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			setElevation(DeviceUtils.dpToPx(context, 24.0F));
		}

		// A transparent background lets the inflated layout supply all of the visible styling.
		final ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(backgroundDrawable);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		final View popupView = LayoutInflater.from(context).inflate(
			AppResources.layout.popup_presenter_storytelling_toc, null);

		this.setContentView(popupView);

		this.tocList = (RecyclerView) ViewUtils.findView(popupView, AppResources.id.list_toc);
		this.layoutManager = new LinearLayoutManager(context);
		this.tocList.setLayoutManager(this.layoutManager);
		this.tocList.addItemDecoration(new TocDividerDecoration(context));

		this.closeButton = (ImageButton) ViewUtils.findView(popupView, AppResources.id.btn_close_popup);
		Drawable closeImg = this.closeButton.getDrawable();
		closeImg = DrawableTintHelper.tint(context, closeImg,
			AppResources.color.btn_popup_close);
		this.closeButton.setImageDrawable(closeImg);
		this.closeButton.setOnClickListener(this);

		this.adapter = new TocAdapter(contentStore, context, navigator, this);

		final Navigation navigation = BundleUtils.getNavigation(bundle);

		// Without navigation nodes, the adapter is never attached and the popup keeps its
		// wrap-content size with an empty list.
		if (navigation != null && !navigation.getNavigationNodes().isEmpty())
		{
			// The scan below stops at the first node whose index passes the target, so it expects
			// nodes in ascending index order. Example with node indices 0, 2, 4, 6: a target of 4
			// gives scrollPosition 2 and markedPosition 2. A target of 3 gives scrollPosition 1
			// and no mark (-1). With no scroll item the target is -1, so if the first index is 0
			// the loop breaks at once, leaving position 0 and no mark.
			int scrollPosition = 0;
			int markedPosition = -1;

			final int scrollToPageIndex =
				(scrollItem != null) ? scrollItem.getPageIndex() : -1;

			final List<NavigationNode> nodes = navigation.getNavigationNodes();
			for (int i = 0, count = nodes.size(); i < count; i++)
			{
				final NavigationNode node = nodes.get(i);
				final int currentPageIndex = node.getIndex();
				if (currentPageIndex < scrollToPageIndex)
				{
					scrollPosition = i;
					continue;
				}
				if (currentPageIndex == scrollToPageIndex)
				{
					markedPosition = i;
					scrollPosition = i;
					continue;
				}
				break;
			}

			// The marked position is passed with the navigation before the adapter is attached, so
			// the first bind already knows the current node.
			adapter.setNavigation(navigation, markedPosition);
			tocList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			final int width = size.getWidth();
			final int height;
			// On phones, the content is measured against the whole screen, and the popup height is
			// the smaller of that measurement and the requested height. For example, a measured
			// 900 with a request of 600 gives 600, while a measured 400 gives 400.
			if (!DeviceUtils.isTablet(context))
			{
				this.maxHeight = size.getHeight();
				final DisplayMetrics displaymetrics =
					context.getResources().getDisplayMetrics();
				final int screenHeight = displaymetrics.heightPixels;
				final int screenWidth = displaymetrics.widthPixels;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					popupView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				}
				popupView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screenHeight,
					View.MeasureSpec.AT_MOST));
				height = Math.min(this.maxHeight, popupView.getMeasuredHeight());
			}
			else
			{
				height = size.getHeight();
			}

			this.setHeight(height);
			// In the constructor the width always comes from Size, on both phones and tablets.
			// updatePosition later switches phones to MATCH_PARENT.
			this.setWidth(width);
			final int scrollTo = scrollPosition;
			popupView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(final View v, final int left, final int top,
					final int right, final int bottom, final int oldLeft,
					final int oldTop, final int oldRight, final int oldBottom)
				{
					// The listener removes itself, so the list is scrolled to the current node
					// only once, after the first layout, using the position captured in scrollTo.
					popupView.removeOnLayoutChangeListener(this);
					layoutManager.scrollToPositionWithOffset(scrollTo, 0);
				}
			});
		}

		// Registers the content view with ViewServer under this name. dismiss unregisters it.
		com.android.debug.hv.ViewServer.get(context).addWindow(getContentView(), "TocPopupWindow");
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// Clearing the listener after dismissing drops the button's reference to this popup.
		this.closeButton.setOnClickListener(null);
		com.android.debug.hv.ViewServer.get(getContentView().getContext()).removeWindow(getContentView());
	}

	@Override
	public void onItemClick(final int position)
	{
		final NavigationNode node = this.adapter.getNode(position);
		final String targetUrl = node.getTargetUrl();
		// A node without a target URL, a missing bundle, or a URL that matches no content leaves
		// the popup open and posts nothing.
		if (targetUrl != null && this.bundle != null)
		{
			final Content content =
				this.bundle.getIndex().findContentByTargetUrl(targetUrl);
			if (content != null)
			{
				this.eventBus.post(new JumpToPageEvent(content.getId()));
				dismiss();
			}
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == AppResources.id.btn_close_popup)
		{
			dismiss();
		}
	}

	public void updatePosition(Position position, Size size)
	{
		if (!DeviceUtils.isTablet(context))
		{
			this.maxHeight = size.getHeight();
			final DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
			// This local shadows the field. The screen height only bounds the measurement, while
			// the field caps the resulting popup height.
			final int maxHeight = metrics.heightPixels;
			final int maxWidth = metrics.widthPixels;
			final View view = getContentView();
			view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
			// Phones span the full width with the capped height. Tablets take the given position
			// and size unchanged.
			update(position.getX(), position.getY(), ViewGroup.LayoutParams.MATCH_PARENT,
				Math.min(this.maxHeight, view.getMeasuredHeight()));
		}
		else
		{
			update(position.getX(), position.getY(), size.getWidth(), size.getHeight());
		}
	}
}
