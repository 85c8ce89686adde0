/*
 * Wraps KioskPurchasesManager.isVisible as an RxJava Predicate. ChannelArticleAdapter.setArticles
 * applies it first, before the playable filter, to drop issues the manager reports as hidden.
 * Instances come only from create.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import io.reactivex.functions.Predicate;

final class VisibleArticleFilter implements Predicate<Issue> {

	private final KioskPurchasesManager channel;

	static Predicate<Issue> create(KioskPurchasesManager channel) {
		return new VisibleArticleFilter(channel);
	}

	private VisibleArticleFilter(KioskPurchasesManager channel) {
		this.channel = channel;
	}

	@Override
	public boolean test(Issue articleVo) {
		return channel.isVisible(articleVo);
	}

}
