/*
 * Static helpers over the kiosk model of publications, issues and preview issues. They flatten and
 * sort issues, build the argument Bundles that describe an issue to the screen opening it, format
 * page counts and sizes, and search a Kiosk by id, external id or alias. A publication counts as a
 * channel when it has the property channel set to true. linkParents writes back-references from
 * nested entities to their containers, and buildIssueArguments relies on one of these through
 * issue.getPublication(). filterAndSortPublications emits filtered copies of publications as one
 * sorted list.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Property2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class KioskUtils {
    /**
     * Private constructor, because the class has only static methods.
     */
    private KioskUtils() {
    }

    /**
     * Concatenates each publication's issues, in list order, into a new list. When z is true, the
     * whole list is then sorted with IssueSortComparator. An empty input list yields an empty
     * list.
     */
    public static List<Issue> collectIssues(List<Publication> list, boolean z) {
        List arrayList = new ArrayList();
        for (Publication publication : list) {
            arrayList.addAll(publication.getIssues());
        }
        if (z) {
            Collections.sort(arrayList, IssueSortComparator.INSTANCE);
        }
        return arrayList;
    }

    public static void applyProgressColor(ProgressBar progressBar) {
        ViewUtils.setProgressColor(progressBar, AppResources.color.kiosk_progress_color);
    }

    public static Bundle buildIssueArguments(ChannelItem channelItem, Integer num, boolean z) {
        // Builds the same arguments without a jump-to element.
        return buildIssueArguments(channelItem, num, null, z);
    }

    public static Bundle buildIssueArguments(ChannelItem channelItem, Integer num, String str, boolean z) {
        Bundle bundle = new Bundle();
        // A null item yields an empty Bundle that lacks even the purchased flag.
        if (channelItem == null) {
            return bundle;
        }
        Issue issue;
        boolean z2 = channelItem instanceof PreviewIssue;
        if (z2) {
            bundle.putBoolean("EXTRA_PREVIEW_CONTENT", true);
        }
        // The initial page and the jump-to element are added only when given, while the purchased
        // flag is always written.
        if (num != null) {
            bundle.putInt("EXTRA_INITIAL_PAGE", num.intValue());
        }
        if (str != null) {
            bundle.putString("EXTRA_JUMP_TO_ELEMENT", str);
        }
        bundle.putBoolean("EXTRA_PURCHASED_CONTENT", z);
        // Picks the issue whose data fills the nested Bundles: a preview uses its parent issue, an
        // Issue uses itself, and any other ChannelItem gets no nested Bundles. For example, a
        // PreviewIssue opened at page 3 gives EXTRA_PREVIEW_CONTENT true, EXTRA_INITIAL_PAGE 3,
        // the purchased flag, and publication and issue properties taken from the parent issue.
        if (z2) {
            issue = ((PreviewIssue) channelItem).getIssue();
        } else if (channelItem instanceof Issue) {
            issue = (Issue) channelItem;
        } else {
            issue = null;
        }
        if (issue != null) {
            // The issue's publication must already be set, as linkParents does, because it is
            // dereferenced directly.
            Publication publication = issue.getPublication();
            Bundle bundle2 = new Bundle();
            bundle2.putString("PUBLICATION_ID", publication.getId());
            bundle2.putString("PUBLICATION_NAME", publication.getName());
            putProperties(bundle2, publication.getProperties());
            bundle.putBundle("PUBLICATION_PROPERTIES", bundle2);
            Bundle bundle3 = new Bundle();
            // Uses getIssueId rather than getId for the issue id.
            bundle3.putString("ISSUE_ID", issue.getIssueId());
            bundle3.putString("ISSUE_NAME", issue.getName());
            putProperties(bundle3, issue.getProperties());
            bundle.putBundle("ISSUE_PROPERTIES", bundle3);
        }
        return bundle;
    }

    /**
     * Builds the smaller, lowercase-keyed Bundle of issue info. The id and name come from getId
     * and getName on the item itself, so a preview reports its own id and name alongside its
     * parent issue's publication. Any ChannelItem other than Issue or PreviewIssue throws
     * IllegalArgumentException.
     */
    public static Bundle buildIssueInfoArguments(ChannelItem channelItem) {
        Bundle bundle = new Bundle();
        bundle.putString("issue_id", channelItem.getId());
        bundle.putString("issue_name", channelItem.getName());
        Publication publication;
        if (channelItem instanceof Issue) {
            publication = ((Issue) channelItem).getPublication();
        } else if (channelItem instanceof PreviewIssue) {
            publication = ((PreviewIssue) channelItem).getIssue().getPublication();
        } else {
            throw new IllegalArgumentException("baseIssue has to be either Issue or PreviewIssue");
        }
        bundle.putString("publication_id", publication.getId());
        bundle.putString("publication_name", publication.getName());
        return bundle;
    }

    /**
     * Keys are upper-cased with Locale.ENGLISH so the result does not depend on the device locale,
     * and a null key becomes an empty one. For example, key "color" with value "red" is stored as
     * COLOR=red. Keys that differ only in case collapse into one entry, and the later property
     * wins.
     */
    private static void putProperties(Bundle bundle, Collection<Property2> collection) {
        for (Property2 property2 : collection) {
            bundle.putString(com.google.common.base.Strings.nullToEmpty(property2.getKey()).toUpperCase(Locale.ENGLISH), property2.getValue());
        }
    }

    public static Bundle buildChannelArguments(Issue issue, String str, boolean z) {
        // Passes no initial page, then marks the arguments with the ChannelContentPresenter name.
        Bundle buildIssueArguments = buildIssueArguments(issue, null, str, z);
        buildIssueArguments.putString("EXTRA_CONTENT_PRESENTER", "ChannelContentPresenter");
        return buildIssueArguments;
    }

    public static String formatPageCount(Context context, ChannelItem channelItem) {
        Resources resources = context.getResources();
        int i = channelItem.getNumberOfPages();
        // The page count both selects the plural form and fills its placeholder.
        return resources.getQuantityString(AppResources.plurals.pages, i, new Object[]{Integer.valueOf(i)});
    }

    public static String formatIssueSize(ChannelItem channelItem) {
        // Formats the item's content length with DeviceUtils.formatFileSize.
        return DeviceUtils.formatFileSize(channelItem.getContentLength());
    }

    /**
     * Returns the first publication whose id equals str exactly. A null kiosk or a null
     * publication list gives null. str must be non-null once there is a publication to compare
     * against.
     */
    public static Publication findPublicationById(Kiosk kiosk, String str) {
        if (!(kiosk == null || kiosk.getPublications() == null)) {
            for (Publication publication : kiosk.getPublications()) {
                if (str.equals(publication.getId())) {
                    return publication;
                }
            }
        }
        return null;
    }

    /**
     * Walks the publications and then their issues in order, testing each issue's id before its
     * preview's id. As a result, an issue beats its own preview and earlier publications beat
     * later ones. A null or empty id, a null kiosk or a null publication list gives null, and
     * publications with a null issue list are skipped.
     */
    public static ChannelItem findIssueById(Kiosk kiosk, String str) {
        if (!(kiosk == null || kiosk.getPublications() == null || TextUtils.isEmpty(str))) {
            List<Issue> issues;
            for (Publication publication : kiosk.getPublications()) {
                issues = publication.getIssues();
                if (issues != null) {
                    for (Issue issue : issues) {
                        if (str.equals(issue.getId())) {
                            return issue;
                        }
                        PreviewIssue previewIssue = issue.getPreviewIssue();
                        if (!(previewIssue == null || !str.equals(previewIssue.getId()))) {
                            return previewIssue;
                        }
                    }
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findIssueById, but matches getExternalId() instead of getId().
     */
    public static ChannelItem findIssueByKey(Kiosk kiosk, String str) {
        if (!(kiosk == null || kiosk.getPublications() == null || TextUtils.isEmpty(str))) {
            List<Issue> issues;
            for (Publication publication : kiosk.getPublications()) {
                issues = publication.getIssues();
                if (issues != null) {
                    for (Issue issue : issues) {
                        if (str.equals(issue.getExternalId())) {
                            return issue;
                        }
                        PreviewIssue previewIssue = issue.getPreviewIssue();
                        if (!(previewIssue == null || !str.equals(previewIssue.getExternalId()))) {
                            return previewIssue;
                        }
                    }
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Searches only issues, not previews, and returns the first alias match. Only a null alias
     * returns early, so an empty alias is still compared against each issue.
     */
    public static Issue findIssueByAlias(Kiosk kiosk, String str) {
        if (!(kiosk == null || kiosk.getPublications() == null || str == null)) {
            List<Issue> issues;
            for (Publication publication : kiosk.getPublications()) {
                issues = publication.getIssues();
                if (issues != null) {
                    for (Issue issue : issues) {
                        if (str.equals(issue.getAlias())) {
                            return issue;
                        }
                    }
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Only an Issue can qualify. A PreviewIssue or any other ChannelItem returns false, even when
     * its parent issue belongs to a channel publication.
     */
    public static boolean isChannelItem(ChannelItem channelItem) {
        if (channelItem instanceof Issue) {
            return isChannelIssue((Issue) channelItem);
        }
        return false;
    }

    public static boolean isChannelIssue(Issue issue) {
        // An issue without a publication is never a channel issue.
        return issue.getPublication() == null ? false : issue.getPublication().hasProperty("channel", "true");
    }

    /**
     * Unlike findPublicationById, this comparison ignores case. For ids ["a", "B"] and str "b" the
     * result is 1. A null or empty str, or no match, gives -1.
     */
    public static int indexOfPublication(List<Publication> list, String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (str.equalsIgnoreCase(((Publication) list.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isChannelPublication(Publication publication) {
        return publication.hasProperty("channel", "true");
    }

    // Sets the parent references and parent ids on all entities nested in the kiosk.
    public static void linkParents(Kiosk kiosk) {
        // Requires non-null publication, issue, subscription, thumbnail, bundle, asset and
        // property lists, and non-null TOC settings, since each is iterated or used without a
        // check.
        for (Publication publication : kiosk.getPublications()) {
            String publicationId = publication.getId();
            for (Issue issue : publication.getIssues()) {
                // Children of an issue receive its getIssueId(), while the children of its preview
                // below receive the preview's getId().
                String issueId = issue.getIssueId();
                issue.setPublication(publication);
                issue.setPublicationId(publicationId);
                PreviewIssue previewIssue = issue.getPreviewIssue();
                if (previewIssue != null) {
                    previewIssue.setIssue(issue);
                    previewIssue.setIssueId(issueId);
                    for (ContentBundle2 contentBundle2 : previewIssue.getContentBundles()) {
                        contentBundle2.setContainer(previewIssue);
                        contentBundle2.setPreviewIssueId(previewIssue.getId());
                    }
                    for (com.raltalor.purple.android.kiosk.purple.model.entity.Asset asset : previewIssue.getAssets()) {
                        asset.setContainer(previewIssue);
                        asset.setPreviewIssueId(previewIssue.getId());
                    }
                }
                for (ContentItem contentItem : issue.getThumbnails()) {
                    contentItem.setContainer(issue);
                    contentItem.setIssueId(issueId);
                }
                for (ContentBundle2 contentBundle22 : issue.getContentBundles()) {
                    contentBundle22.setContainer(issue);
                    contentBundle22.setIssueId(issueId);
                }
                for (com.raltalor.purple.android.kiosk.purple.model.entity.Asset asset2 : issue.getAssets()) {
                    asset2.setContainer(issue);
                    asset2.setIssueId(issueId);
                }
                for (Property2 property2 : issue.getProperties()) {
                    property2.setContainer(issue);
                    property2.setIssueId(issueId);
                }
            }
            for (Subscription subscription : publication.getSubscriptions()) {
                // Each subscription points back to its publication through setOffer.
                subscription.setOffer(publication);
                subscription.setPublicationId(publicationId);
                for (Property2 property22 : subscription.getProperties()) {
                    property22.setContainer(subscription);
                    property22.setSubscriptionId(subscription.getSubscriptionId());
                }
            }
            for (Property2 property23 : publication.getProperties()) {
                property23.setContainer(publication);
                property23.setPublicationId(publicationId);
            }
            publication.getTocSettings().setPublicationId(publicationId);
        }
    }

    /**
     * Emits one list built in four steps. It keeps the publications whose channel flag equals z
     * and replaces each with a copy holding only the issues that pass the checks. It then drops
     * copies left empty and sorts the rest by ascending sortOrder. The source issue lists are left
     * as they were, an empty input emits an empty list, and the work is subscribed on
     * Schedulers.io().
     */
    public static Observable<List<Publication>> filterAndSortPublications(List<Publication> list, final boolean z, final KioskPurchasesManager kioskPurchasesManager) {
        return Observable.fromIterable(list).subscribeOn(Schedulers.io()).filter(new Predicate<Publication>() {
            @Override
            public boolean test(Publication publication) {
                // z true keeps only channel publications; z false keeps only the others.
                return z == KioskUtils.isChannelPublication(publication);
            }
        }).flatMap(new Function<Publication, ObservableSource<Publication>>() {
            @Override
            public ObservableSource<Publication> apply(Publication publication) {
                // The issues are copied so that removal through the iterator leaves the source
                // publication untouched.
                List<Issue> arrayList = new ArrayList<>(publication.getIssues());
                Iterator<Issue> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    Issue issue = iterator.next();
                    // Invisible issues are always dropped, and in channel mode unpurchased ones
                    // are dropped as well. For example, with z true a visible but unpurchased
                    // issue is removed, while with z false it is kept.
                    if (!kioskPurchasesManager.isVisible(issue) || (z && !kioskPurchasesManager.isPurchased(issue))) {
                        iterator.remove();
                    }
                }
                // Only the issues, id, description, name, sort order, properties and subscriptions
                // are set on the copy.
                Publication publication2 = new Publication();
                publication2.setIssues(arrayList);
                publication2.setId(publication.getId());
                publication2.setDescription(publication.getDescription());
                publication2.setName(publication.getName());
                publication2.setSortOrder(publication.getSortOrder());
                publication2.setProperties(publication.getProperties());
                publication2.setSubscriptions(publication.getSubscriptions());
                return Observable.just(publication2);
            }
        }).filter(new Predicate<Publication>() {
            @Override
            public boolean test(Publication publication) {
                // A publication left with no issues after filtering is dropped.
                return !publication.getIssues().isEmpty();
            }
        }).toSortedList(new Comparator<Publication>() {
            @Override
            public int compare(Publication publication, Publication publication2) {
                // Sorts ascending by sortOrder, so sort orders 5, 1, 3 come out as 1, 3, 5.
                return Integer.valueOf(publication.getSortOrder()).compareTo(publication2.getSortOrder());
            }
        }).toObservable();
    }
}
