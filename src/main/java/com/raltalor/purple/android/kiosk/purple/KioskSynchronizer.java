/*
 * Mirrors a downloaded Kiosk object graph into local SQLite tables: promo content first, then each
 * publication with its issues, thumbnails, content bundles, assets, properties, preview issues,
 * subscriptions and toc settings. synchronize wraps the whole pass in a cold Observable that emits
 * one SyncResult listing removed promo content, issues and preview issues. syncPublications only
 * upserts publications. Rows are written either as upserts by primary key or by deleting an
 * owner's child rows and inserting the new ones, and one ContentValues instance is reused for
 * every row of a pass. Subclasses decide through isPublicationIncluded and isIssueIncluded which
 * stored rows may be removed.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.purple.model.entity.Asset;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Property2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.entity.TocSettings;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KioskSynchronizer {

    /**
     * Collects the items a sync pass removed; synchronize makes a fresh one per subscription and
     * hands it to every step that deletes and reports.
     */
    public static class SyncResult {

        /**
         * Kept in the order items were reported; nothing checks for duplicates, so the same item
         * can appear more than once.
         */
        private final List<ChannelItem> mDeletedIssues;

        public SyncResult() {
            mDeletedIssues = new ArrayList<>();
        }

        public void addDeletedIssue(ChannelItem deletedIssue) {
            mDeletedIssues.add(deletedIssue);
        }

        /**
         * A read-only view rather than a copy, so a list taken mid-pass also shows items added
         * afterwards.
         */
        public List<ChannelItem> getDeletedIssues() {
            return Collections.unmodifiableList(mDeletedIssues);
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "SynchronizationResult{mDeletedIssues=%s}", mDeletedIssues);
        }

        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            final SyncResult that = (SyncResult) object;
            // Equal when both hold equal items in the same order, since List.equals compares
            // element by element.
            return mDeletedIssues.equals(that.mDeletedIssues);
        }

        @Override
        public int hashCode() {
            return mDeletedIssues.hashCode();
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(KioskSynchronizer.class);

    /**
     * Its query method supplies the SupportSQLiteDatabase that every sync step below receives as
     * queryClient.
     */
    protected final KioskStore database;

    protected KioskSynchronizer(final KioskStore database) {
        this.database = database;
    }

    /**
     * Cold: nothing runs until subscription, and each subscription repeats the whole pass with a
     * new SyncResult. The hooks bracket syncAll, and on success the result is emitted once,
     * followed by completion. A RuntimeException from the hooks or from syncAll skips
     * onSyncFinished and ends the stream with a KioskException wrapping it.
     */
    public Observable<SyncResult> synchronize(final Kiosk kioskDto) {
        return Observable.create(emitter -> {
            try {
                logger.debug("Kiosk synchronization started");
                SyncResult syncResult = new SyncResult();
                onSyncStarted();
                syncAll(kioskDto, syncResult);
                onSyncFinished();
                emitter.onNext(syncResult);
                emitter.onComplete();
                logger.debug("Kiosk synchronization finished");
            } catch (RuntimeException e) {
                logger.error("Error: {}", e.getMessage(), e);
                emitter.onError(new KioskException(e));
            }
        });
    }

    /**
     * Upserts the given publications and their children, but removes no publication or issue
     * missing from the DTO and leaves promo content alone. Preview issues replaced by
     * syncPreviewIssueOf are still deleted, yet they are reported only into a throwaway
     * SyncResult, and neither onSync hook runs.
     */
    public void syncPublications(final Kiosk kioskDto) {
        database.query(queryClient -> {
            final ContentValues contentValues = new ContentValues();
            syncPublicationsWithFlags(new SyncResult(), queryClient, contentValues, kioskDto.getPublications(), false, false);
            return Optional.absent();
        }).blockingSubscribe();
    }

    /**
     * Promo content goes before publications, both inside one database.query call. Errors
     * delivered by that call's stream are only logged at warn level, not rethrown, so synchronize
     * still goes on to emit its result.
     */
    private void syncAll(final Kiosk kioskDto, final SyncResult syncResult) {
        database.query(queryClient -> {
            final ContentValues contentValues = new ContentValues();
            final List<Publication> publications = kioskDto.getPublications();

            syncPromoContent(queryClient, kioskDto.getPromoContent(), contentValues, syncResult);
            syncPublicationList(syncResult, queryClient, contentValues, publications);
            return Optional.absent();
        }).blockingSubscribe(__ -> {
            // ignored on success
        }, error -> logger.warn("Error during synchronization: {}", error.getMessage(), error));
    }

    /**
     * Only stored rows whose version differs from the incoming one are removed. E.g. stored
     * versions 3 and 5 with incoming version 5: the version-3 row and its bundles and assets are
     * deleted without being reported, while the version-5 row stays and is overwritten by the
     * upsert. With no incoming promo content, every stored row and its children are removed, and
     * each row is reported.
     */
    private void syncPromoContent(final SupportSQLiteDatabase queryClient, final PromoContent dtoPromoContent, final ContentValues contentValues, final SyncResult syncResult) {
        if (dtoPromoContent != null) {
            // A fresh read on each subscription; the stream below is consumed synchronously by
            // blockingSubscribe.
            queryAll(() -> queryClient.query("SELECT * FROM promo_contents", null), PromoContent::new)
                    // delete other promo content
                    .filter(promoContent -> promoContent.getVersion() != dtoPromoContent.getVersion())
                    // delete promo content
                    .flatMap(promoContent -> deleteRowsObservable(queryClient, "promo_contents", whereIdEquals("id"), promoContent.getId())
                            .flatMap(numDeleted -> Observable.just(promoContent)))
                    // delete child content without reporting it as deleted
                    .blockingSubscribe(promoContent -> {
                        // By now queryAll has closed its cursor and the parent row is already
                        // gone, so these child deletes do not disturb the read.
                        deleteRowsCount(queryClient, "content_bundles", whereIdEquals("promo_content_id"), promoContent.getId());
                        deleteRowsCount(queryClient, "assets", whereIdEquals("promo_content_id"), promoContent.getId());
                    }, error -> {
                        throw new RuntimeException(error);
                    });
            // sync promo content
            dtoPromoContent.toContentValues(contentValues);
            // An existing row with the same id is updated in place, so a same-version row kept
            // above receives the new values.
            upsertRow(queryClient, "promo_contents", contentValues, "id", dtoPromoContent.getId());
            // sync promo content bundles
            for (ContentBundle2 promoContentBundle : dtoPromoContent.getContentBundles()) {
                // Each child is stamped with this promo content's id before conversion, so its row
                // carries that id.
                promoContentBundle.setPromoContentId(dtoPromoContent.getId());
                promoContentBundle.toContentValues(contentValues);
                upsertRow(queryClient, "content_bundles", contentValues, "id", promoContentBundle.getId());
            }
            // sync promo assets
            for (Asset promoContentAsset : dtoPromoContent.getAssets()) {
                promoContentAsset.setPromoContentId(dtoPromoContent.getId());
                promoContentAsset.toContentValues(contentValues);
                upsertRow(queryClient, "assets", contentValues, "id", promoContentAsset.getId());
            }
        } else {
            queryAll(() -> queryClient.query("SELECT * FROM promo_contents", null), PromoContent::new)
                    // delete promo content
                    .flatMap(promoContent -> deleteRowsObservable(queryClient, "promo_contents", whereIdEquals("id"), promoContent.getId())
                            .flatMap(numDeleted -> Observable.just(promoContent)))
                    // delete child content and report the promo content as deleted
                    .blockingSubscribe(promoContent -> {
                        deleteRowsCount(queryClient, "content_bundles", whereIdEquals("promo_content_id"), promoContent.getId());
                        deleteRowsCount(queryClient, "assets", whereIdEquals("promo_content_id"), promoContent.getId());
                        syncResult.addDeletedIssue(promoContent);
                    }, error -> {
                        throw new RuntimeException(error);
                    });
        }
    }

    private void syncPublicationList(final SyncResult syncResult, final SupportSQLiteDatabase queryClient, final ContentValues contentValues, final List<Publication> publications) {
        // The full pass: publications and issues missing from the DTO are removed.
        syncPublicationsWithFlags(syncResult, queryClient, contentValues, publications, true, true);
    }

    /**
     * Every publication is synced before any removal, because deleteRemovedPublications needs the
     * complete set of received ids; with a partial set it would remove publications not yet
     * reached. Duplicate ids collapse into one set entry.
     */
    private void syncPublicationsWithFlags(final SyncResult syncResult, final SupportSQLiteDatabase queryClient, final ContentValues contentValues, final List<Publication> publications, final boolean deleteRemovedPublications, final boolean deleteRemovedIssues) {
        HashSet<String> updatedPublicationIds = new HashSet<>(publications.size());
        for (Publication publication : publications) {
            syncPublication(queryClient, updatedPublicationIds, publication, contentValues, syncResult, deleteRemovedIssues);
        }
        if (deleteRemovedPublications) {
            deleteRemovedPublications(queryClient, updatedPublicationIds, syncResult);
        }
    }

    /**
     * A subclass override must still add the id to updatedPublicationIds, or a full pass treats
     * the publication as removed.
     */
    protected void syncPublication(final SupportSQLiteDatabase queryClient, final Set<String> updatedPublicationIds, final Publication publication, final ContentValues contentValues, final SyncResult syncResult, final boolean deleteRemovedIssues) {
        final String publicationId = publication.getId();

        // remember the received publication to detect removed publications later
        updatedPublicationIds.add(publicationId);

        // sync publication object
        publication.toContentValues(contentValues);

        // The publication row is written before its issues, subscriptions, properties and toc
        // settings.
        upsertRow(queryClient, "publications", contentValues, "id", publicationId);

        // sync issues
        syncIssues(queryClient, publication, contentValues, syncResult, deleteRemovedIssues);

        // sync subscriptions
        syncSubscriptions(queryClient, publication, contentValues);

        // sync publication properties
        syncPublicationProperties(queryClient, publication, contentValues);

        // sync toc settings
        syncTocSettings(queryClient, publication, contentValues);
    }

    /**
     * Upserts every incoming issue, then, if asked, removes stored issues of the publication that
     * the DTO lacked and that pass isIssueIncluded. E.g. stored a, b, c and incoming a, c: b is
     * removed with its thumbnails, bundles, assets, properties and preview issues and added to the
     * result, while an excluded b would stay.
     */
    private void syncIssues(final SupportSQLiteDatabase queryClient, final Publication publication, final ContentValues contentValues, final SyncResult syncResult, final boolean deleteRemovedIssues) {
        final String publicationId = publication.getId();

        // sync each issue
        final List<String> updatedIssueIds = new ArrayList<>();
        for (Issue issue : publication.getIssues()) {
            syncIssue(queryClient, publication, updatedIssueIds, issue, contentValues, syncResult);
        }

        // With the flag false, stored issues missing from the DTO stay untouched.
        if (deleteRemovedIssues) {
            // find all removed issues which are included
            final Observable<Issue> deleteRemovedAndExcludedIssues = queryIssues(queryClient, publicationId)
                    // skip all issues which have just been synced
                    .filter(issue -> !updatedIssueIds.contains(issue.getId()))
                    .filter(this::isIssueIncluded)
                    // perform deletion and sum rows deleted
                    .flatMap(issue -> {
                        // concat subscribes to these deferred deletes one after another, so child
                        // rows go before the issue row; the summed count only marks completion and
                        // is discarded.
                        final List<Observable<Integer>> deletionResults = Arrays.asList(
                                deleteThumbnailsForIssue(queryClient, issue),
                                deleteContentBundlesForIssue(queryClient, issue),
                                deleteAssetsForIssue(queryClient, issue),
                                deletePropertiesForIssue(queryClient, issue),
                                syncPreviewIssues(queryClient, issue, syncResult),
                                deleteIssue(queryClient, issue)
                        );
                        // reduce without a seed yields a Maybe; it always receives values here,
                        // because each delete above emits one count.
                        return Observable.concat(deletionResults)
                                .reduce((acc, deleteCount) -> acc + deleteCount)
                                .flatMapObservable(__ -> Observable.just(issue));
                    });

            // Each issue reaches this subscriber only after all six deletions for it have run.
            deleteRemovedAndExcludedIssues.blockingSubscribe(SyncResultCollector.of(syncResult), error -> {
                throw new RuntimeException(error);
            });
        }
    }

    private Observable<Integer> deleteIssue(SupportSQLiteDatabase queryClient, Issue issue) {
        return deleteRowsObservable(queryClient, "issues", "id = ?", issue.getIssueId());
    }

    /**
     * Used when an issue is being removed: every stored preview issue of that issue is deleted
     * with its bundles and assets and reported with the issue attached. Emits one count per
     * preview issue, e.g. 2 bundles, 1 asset and the row give 4. With no preview issues it emits
     * nothing, which the callers' concat tolerates because the other deletions always emit.
     */
    private Observable<Integer> syncPreviewIssues(final SupportSQLiteDatabase queryClient, final Issue issue, final SyncResult syncResult) {
        final Observable<Integer> deleteAllDeletedPreviewIssues = queryAll(() -> queryClient.query(selectWhere("preview_issues", "issue_id"), toArgs(issue.getIssueId())), PreviewIssue::new)
                .doOnNext(previewIssue -> previewIssue.setIssue(issue))
                .flatMap(
                        previewIssue -> {
                            // For each preview issue the order is bundles, then assets, then the
                            // row itself.
                            final Single<Integer> deleteRemovedPreviewIssues = Observable.concat(
                                    deleteContentBundlesForPreviewIssue(queryClient, previewIssue),
                                    deleteAssetsForPreviewIssue(queryClient, previewIssue),
                                    deletePreviewIssue(queryClient, previewIssue)
                            ).reduce(0, (acc, deleteCount) -> acc + deleteCount);
                            return deleteRemovedPreviewIssues
                                    .zipWith(Single.just(previewIssue), Pair::create)
                                    .flatMapObservable(pair -> {
                                        // A preview issue is reported only after its three
                                        // deletions have run.
                                        syncResult.addDeletedIssue(pair.second);
                                        return Observable.just(pair.first);
                                    });
                        }
                );
        return deleteAllDeletedPreviewIssues;
    }

    private Observable<Integer> deletePreviewIssue(SupportSQLiteDatabase queryClient, PreviewIssue previewIssue) {
        return deleteRowsObservable(queryClient, "preview_issues", whereIdEquals("id"), previewIssue.getId());
    }

    private Observable<Integer> deleteAssetsForIssue(SupportSQLiteDatabase queryClient, Issue issue) {
        return deleteRowsObservable(queryClient, "assets", whereIdEquals("issue_id"), issue.getId());
    }

    private Observable<Integer> deleteContentBundlesForPreviewIssue(SupportSQLiteDatabase queryClient, PreviewIssue previewIssue) {
        return deleteRowsObservable(queryClient, "content_bundles", whereIdEquals("preview_issue_id"), previewIssue.getId());
    }

    private Observable<Integer> deleteAssetsForPreviewIssue(SupportSQLiteDatabase queryClient, PreviewIssue previewIssue) {
        return deleteRowsObservable(queryClient, "assets", whereIdEquals("preview_issue_id"), previewIssue.getId());
    }

    private Observable<Integer> deleteContentBundlesForIssue(SupportSQLiteDatabase queryClient, Issue issue) {
        return deleteRowsObservable(queryClient, "content_bundles", whereIdEquals("issue_id"), issue.getId());
    }

    private Observable<Integer> deletePropertiesForIssue(SupportSQLiteDatabase queryClient, Issue issue) {
        return deleteRowsObservable(queryClient, "properties", whereIdEquals("issue_id"), issue.getIssueId());
    }

    private Observable<Integer> deleteThumbnailsForIssue(SupportSQLiteDatabase queryClient, Issue issue) {
        return deleteRowsObservable(queryClient, "thumbnails", whereIdEquals("issue_id"), issue.getIssueId());
    }

    /**
     * Decides whether a stored publication absent from the DTO may be removed; returning false
     * keeps it and all of its rows.
     */
    protected abstract boolean isPublicationIncluded(final Publication publication);

    /**
     * The same decision for stored issues absent from the DTO; in deleteRemovedPublications the
     * issue's publication is attached before this is asked.
     */
    protected abstract boolean isIssueIncluded(final Issue issue);

    /**
     * Runs in synchronize before syncAll and outside the database query; syncPublications never
     * calls it.
     */
    protected void onSyncStarted() {
        // ignore as default
    }

    /**
     * Runs only when onSyncStarted and syncAll returned without throwing.
     */
    protected void onSyncFinished() {
        // ignore as default
    }

    /**
     * An override must still add the id to updatedIssuesIds, or a full pass deletes the issue it
     * just wrote. The issue row is upserted first, and then its thumbnails, bundles, assets and
     * properties are replaced wholesale.
     */
    protected void syncIssue(final SupportSQLiteDatabase queryClient, final Publication publication, final List<String> updatedIssuesIds, final Issue issue, final ContentValues contentValues, final SyncResult syncResult) {
        updatedIssuesIds.add(issue.getId());

        // sync issue
        issue.setPublicationId(publication.getId());
        // The publication id is set on the issue before conversion, so the written row carries it.
        issue.toContentValues(contentValues);

        upsertRow(queryClient, "issues", contentValues, "id", issue.getId());

        // sync thumbnails
        syncThumbnails(queryClient, issue, contentValues);

        // sync contentBundles
        syncContentBundles(queryClient, issue, contentValues);

        // sync assets
        syncAssets(queryClient, issue, contentValues);

        // sync properties
        syncProperties(queryClient, issue, contentValues);

        // sync preview issue of issue
        syncPreviewIssueOf(queryClient, issue, contentValues, syncResult);
    }

    /**
     * Unlike promo content, replaced preview issues are reported. E.g. stored version 1 and
     * incoming version 2: version 1 loses its row, bundles and assets and is reported with the
     * issue attached, then version 2 is upserted. Equal versions keep the stored row, which the
     * upsert updates in place. With no incoming preview issue, every stored one for the issue is
     * removed and reported.
     */
    private void syncPreviewIssueOf(final SupportSQLiteDatabase queryClient, final Issue issue, final ContentValues contentValues, final SyncResult syncResult) {
        final PreviewIssue previewIssue = issue.getPreviewIssue();
        if (previewIssue != null) {
            queryAll(() -> queryClient.query(selectWhere("preview_issues", "issue_id"), toArgs(issue.getIssueId())), PreviewIssue::new)
                    // delete other issue's preview issue
                    .filter(other -> other.getVersion() != previewIssue.getVersion())
                    // delete previous preview issues
                    .flatMap(other -> deletePreviewIssue(queryClient, other).flatMap(x -> Observable.just(other)))
                    // delete child content and report the preview issue as deleted
                    .blockingSubscribe(previewIssueToBeDeleted -> {
                        deleteRowsCount(queryClient, "content_bundles", whereIdEquals("preview_issue_id"), previewIssueToBeDeleted.getId());
                        deleteRowsCount(queryClient, "assets", whereIdEquals("preview_issue_id"), previewIssueToBeDeleted.getId());
                        previewIssueToBeDeleted.setIssue(issue);
                        syncResult.addDeletedIssue(previewIssueToBeDeleted);
                    }, error -> {
                        throw new RuntimeException(error);
                    });

            // sync new preview issue
            previewIssue.toContentValues(contentValues);
            // Bundles and assets below are stamped with this preview issue's id before conversion.
            upsertRow(queryClient, "preview_issues", contentValues, "id", previewIssue.getId());
            // sync new bundles
            for (ContentBundle2 promoContentBundle : previewIssue.getContentBundles()) {
                promoContentBundle.setPreviewIssueId(previewIssue.getId());
                promoContentBundle.toContentValues(contentValues);
                upsertRow(queryClient, "content_bundles", contentValues, "id", promoContentBundle.getId());
            }
            // sync new assets
            for (Asset promoContentAsset : previewIssue.getAssets()) {
                promoContentAsset.setPreviewIssueId(previewIssue.getId());
                promoContentAsset.toContentValues(contentValues);
                upsertRow(queryClient, "assets", contentValues, "id", promoContentAsset.getId());
            }
        } else {
            queryAll(() -> queryClient.query(selectWhere("preview_issues", "issue_id"), toArgs(issue.getIssueId())), PreviewIssue::new)
                    // delete previous preview issues
                    .flatMap(other -> deletePreviewIssue(queryClient, other).flatMap(x -> Observable.just(other)))
                    // delete child content and report the preview issue as deleted
                    .blockingSubscribe(previewIssueToBeDeleted -> {
                        deleteRowsCount(queryClient, "content_bundles", whereIdEquals("preview_issue_id"), previewIssueToBeDeleted.getId());
                        deleteRowsCount(queryClient, "assets", whereIdEquals("preview_issue_id"), previewIssueToBeDeleted.getId());
                        previewIssueToBeDeleted.setIssue(issue);
                        syncResult.addDeletedIssue(previewIssueToBeDeleted);
                    }, error -> {
                        throw new RuntimeException(error);
                    });
        }
    }

    /**
     * Replaces rather than merges: all of the issue's properties are deleted, then each incoming
     * one is inserted, so the table ends up holding exactly the DTO's properties for this issue;
     * an empty list just clears them.
     */
    private void syncProperties(final SupportSQLiteDatabase queryClient, final Issue issue, final ContentValues contentValues) {
        final String issueId = issue.getId();
        deleteRowsCount(queryClient, "properties", whereIdEquals("issue_id"), issueId);
        for (Property2 property : issue.getProperties()) {
            property.setIssueId(issueId);
            property.toContentValues(contentValues);
            updateRow(queryClient, "properties", contentValues);
        }
    }

    /**
     * The same delete-then-insert replacement, for assets linked by issue_id.
     */
    private void syncAssets(final SupportSQLiteDatabase queryClient, final Issue issue, final ContentValues contentValues) {
        final String issueId = issue.getId();
        deleteRowsCount(queryClient, "assets", whereIdEquals("issue_id"), issueId);
        for (Asset asset : issue.getAssets()) {
            asset.setIssueId(issueId);
            asset.toContentValues(contentValues);
            updateRow(queryClient, "assets", contentValues);
        }
    }

    /**
     * The same replacement, for content bundles.
     */
    private void syncContentBundles(final SupportSQLiteDatabase queryClient, final Issue issue, final ContentValues contentValues) {
        final String issueId = issue.getId();
        deleteRowsCount(queryClient, "content_bundles", whereIdEquals("issue_id"), issueId);
        for (ContentBundle2 contentBundle : issue.getContentBundles()) {
            contentBundle.setIssueId(issueId);
            contentBundle.toContentValues(contentValues);
            updateRow(queryClient, "content_bundles", contentValues);
        }
    }

    /**
     * The same replacement, for thumbnails; ContentItem rows are written to the thumbnails table.
     */
    private void syncThumbnails(final SupportSQLiteDatabase queryClient, final Issue issue, final ContentValues contentValues) {
        final String issueId = issue.getId();
        deleteRowsCount(queryClient, "thumbnails", whereIdEquals("issue_id"), issueId);
        for (ContentItem thumbnail : issue.getThumbnails()) {
            thumbnail.setIssueId(issueId);
            thumbnail.toContentValues(contentValues);
            updateRow(queryClient, "thumbnails", contentValues);
        }
    }

    /**
     * Replaces the publication's subscriptions and, for each inserted subscription, its properties
     * as well.
     */
    private void syncSubscriptions(final SupportSQLiteDatabase queryClient, final Publication publication, final ContentValues contentValues) {
        final String publicationId = publication.getId();
        deleteRowsCount(queryClient, "subscriptions", whereIdEquals("publication_id"), publicationId);
        for (Subscription subscription : publication.getSubscriptions()) {
            subscription.setPublicationId(publicationId);
            subscription.toContentValues(contentValues);
            updateRow(queryClient, "subscriptions", contentValues);

            syncSubscriptionProperties(queryClient, subscription, contentValues);
        }
    }

    private void syncSubscriptionProperties(final SupportSQLiteDatabase queryClient, final Subscription subscription, final ContentValues contentValues) {
        // Keyed by getSubscriptionId, the same value deleteRemovedPublications uses when it
        // removes these properties and the subscription row.
        final String subscriptionId = subscription.getSubscriptionId();
        deleteRowsCount(queryClient, "properties", whereIdEquals("subscription_id"), subscriptionId);
        for (Property2 property : subscription.getProperties()) {
            property.setSubscriptionId(subscriptionId);
            property.toContentValues(contentValues);
            updateRow(queryClient, "properties", contentValues);
        }
    }

    private void syncPublicationProperties(final SupportSQLiteDatabase queryClient, final Publication publication, final ContentValues contentValues) {
        final String publicationId = publication.getId();
        deleteRowsCount(queryClient, "properties", whereIdEquals("publication_id"), publicationId);
        for (Property2 property : publication.getProperties()) {
            property.setPublicationId(publicationId);
            property.toContentValues(contentValues);
            updateRow(queryClient, "properties", contentValues);
        }
    }

    /**
     * getTocSettings() must not be null, because it is dereferenced unconditionally after the old
     * row is deleted; exactly one toc_settings row per publication is written.
     */
    private void syncTocSettings(final SupportSQLiteDatabase queryClient, final Publication publication, final ContentValues contentValues) {
        final String publicationId = publication.getId();
        deleteRowsCount(queryClient, "toc_settings", whereIdEquals("publication_id"), publicationId);
        final TocSettings tocSettings = publication.getTocSettings();
        tocSettings.setPublicationId(publicationId);
        tocSettings.toContentValues(contentValues);
        updateRow(queryClient, "toc_settings", contentValues);
    }

    /**
     * Looks at stored publications that are absent from updatedPublicationIds and are included. It
     * first deletes and reports their included issues. It then re-queries the issues once those
     * deletions finish and removes the publication only when that list is empty. E.g. 2 issues
     * deleted and none left: the re-query returns 0 rows, the list is empty, and the publication
     * goes.
     */
    protected void deleteRemovedPublications(final SupportSQLiteDatabase queryClient, final Set<String> updatedPublicationIds, final SyncResult syncResult) {
        // E.g. where the publication stays: 3 stored issues, 2 of them included and deleted, 1
        // excluded. The re-query returns that 1 row, pair.first is not empty, and the filter below
        // drops the pair, so the publication survives.
        queryAll(() -> queryClient.query(selectAllFrom("publications"), null), Publication::new)
                .filter(publication -> !updatedPublicationIds.contains(publication.getId()))
                .filter(this::isPublicationIncluded)
                .flatMap(publication -> {
                    // Each issue gets this publication attached before isIssueIncluded runs, so
                    // the check can consult it.
                    final String publicationId = publication.getId();
                    // delete publication's child entities
                    final Observable<Issue> deleteChildEntities = queryIssues(queryClient, publicationId)
                            .doOnNext(issue -> issue.setPublication(publication))
                            .filter(this::isIssueIncluded)
                            // delete child content and report the deleted issues
                            .flatMap(issue -> {
                                final List<Observable<Integer>> deletionResults = Arrays.asList(
                                        deleteThumbnailsForIssue(queryClient, issue),
                                        deleteContentBundlesForIssue(queryClient, issue),
                                        deleteAssetsForIssue(queryClient, issue),
                                        deletePropertiesForIssue(queryClient, issue),
                                        syncPreviewIssues(queryClient, issue, syncResult),
                                        deleteIssue(queryClient, issue)
                                );
                                // The same child-first order as in syncIssues; the issue goes
                                // downstream only after its row is gone.
                                return Observable.concat(deletionResults)
                                        .reduce((acc, deleteCount) -> acc + deleteCount)
                                        .toObservable()
                                        .flatMap(x -> Observable.just(issue));
                            })
                            .doOnNext(IssueConsumer.create(syncResult));
                    // One re-query runs after all deletions. Its rows are what keep the publication
                    // alive.
                    return deleteChildEntities
                            .toList()
                            .flatMap(deletedIssues -> queryIssues(queryClient, publicationId).toList())
                            .zipWith(Single.just(publication), Pair::create)
                            .toObservable();
                })
                .filter(pair -> pair.first.isEmpty())
                .map(pair -> pair.second)
                .flatMap(remainingPublication -> {
                    // Subscription properties go before each subscription, and the publication row
                    // goes before its toc settings, as concat runs the deletions in order.
                    final String publicationId = remainingPublication.getId();
                    final Observable<Integer> deleteSubscriptions = querySubscriptions(queryClient, publicationId)
                            // delete subscription properties
                            .flatMap(subscription -> deleteRowsObservable(queryClient, "properties", whereIdEquals("subscription_id"), subscription.getSubscriptionId()).flatMap(numDeleted -> Observable.just(subscription)))
                            // delete subscription
                            .flatMap(subscription -> deleteSubscription(queryClient, subscription));
                    final Observable<Integer> deletePublicationProperties = deleteRowsObservable(queryClient, "properties", whereIdEquals("publication_id"), publicationId);
                    final Observable<Integer> deletePublication = deleteRowsObservable(queryClient, "publications", whereIdEquals("id"), publicationId);
                    final Observable<Integer> deleteTocSettings = deleteRowsObservable(queryClient, "toc_settings", whereIdEquals("publication_id"), publicationId);

                    // delete all child objects as well
                    return Observable.concat(deleteSubscriptions, deletePublicationProperties, deletePublication, deleteTocSettings)
                            .reduce((acc, deleteCount) -> acc + deleteCount)
                            .flatMapObservable(__ -> Observable.just(remainingPublication));
                })
                .blockingSubscribe(publication -> {
                    logger.debug("Deleted publication {}", publication);
                }, error -> {
                    throw new RuntimeException(error);
                });
    }

    private Observable<Integer> deleteSubscription(final SupportSQLiteDatabase queryClient, final Subscription subscription) {
        return deleteRowsObservable(queryClient, "subscriptions", whereIdEquals("id"), subscription.getSubscriptionId());
    }

    private Observable<Subscription> querySubscriptions(final SupportSQLiteDatabase queryClient, final String publicationId) {
        return queryAll(() -> queryClient.query(selectWhere("subscriptions", "publication_id"), toArgs(publicationId)), Subscription::new);
    }

    private Observable<Issue> queryIssues(final SupportSQLiteDatabase queryClient, final String publicationId) {
        return queryAll(() -> queryClient.query(selectWhere("issues", "publication_id"), toArgs(publicationId)), Issue::new);
    }

    private static String selectAllFrom(final String table) {
        return String.format("SELECT * FROM %s", table);
    }

    /**
     * Names are formatted into the SQL while values are bound through ?, e.g.
     * selectWhere("issues", "publication_id") gives SELECT * FROM issues WHERE publication_id = ?.
     */
    private static String selectWhere(final String table, final String column) {
        return String.format("SELECT * FROM %s WHERE %s = ?", table, column);
    }

    /**
     * E.g. "issue_id" gives "issue_id = ?", which every delete and update here uses with exactly
     * one bound argument.
     */
    private static String whereIdEquals(final String column) {
        return String.format("%s = ?", column);
    }

    /**
     * Reads every row into a list on each subscription and closes the cursor before the first item
     * is emitted, so downstream steps may delete from the table being read. creator gets the same
     * ContentValues instance for every row and must not hold on to it. No rows yield an empty
     * stream, so downstream deletions never run.
     */
    private static <T> Observable<T> queryAll(final Callable<Cursor> cursorCallable, final Function<ContentValues, T> creator) {
        return Observable.defer(() -> Observable.fromCallable(() -> {
            try (Cursor cursor = cursorCallable.call()) {
                List<T> result = new ArrayList<>(cursor.getCount());
                final ContentValues contentValues = new ContentValues(cursor.getColumnCount());
                while (cursor.moveToNext()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    result.add(creator.apply(contentValues));
                }
                return result;
            }
        }).flatMap(Observable::fromIterable));
    }

    /**
     * Deferred: the delete runs at subscription and emits exactly one count, 0 when nothing
     * matched; it runs again if subscribed again.
     */
    private static Observable<Integer> deleteRowsObservable(final SupportSQLiteDatabase queryClient, final String table, final String where, final String... whereArgs) {
        return Observable.defer(() -> Observable.fromCallable(() -> deleteRowsCount(queryClient, table, where, whereArgs)));
    }

    private static int deleteRowsCount(final SupportSQLiteDatabase queryClient, final String table, final String where, final String... whereArgs) {
        // Returns the number of rows removed, 0 when none matched.
        return queryClient.delete(table, where, whereArgs);
    }

    /**
     * A plain insert with CONFLICT_ABORT, used after the owner's old rows were deleted; every
     * caller ignores the returned row id.
     */
    private static long updateRow(final SupportSQLiteDatabase queryClient, final String table, final ContentValues contentValues) {
        return queryClient.insert(table, SQLiteDatabase.CONFLICT_ABORT, contentValues);
    }

    /**
     * Tries an insert with CONFLICT_IGNORE, which returns -1 when a conflicting row exists, and
     * only then updates the row whose primaryKey column equals id. E.g. an issue already stored
     * under its id makes the insert return -1, so the same values are written by an update on id =
     * ?; a new id costs one statement.
     */
    private static void upsertRow(final SupportSQLiteDatabase queryClient, final String table, final ContentValues contentValues, final String primaryKey, final String id) {
        if (queryClient.insert(table, SQLiteDatabase.CONFLICT_IGNORE, contentValues) == -1) {
            queryClient.update(table, SQLiteDatabase.CONFLICT_ABORT, contentValues, whereIdEquals(primaryKey), toArgs(id));
        }
    }

    /**
     * Returns the varargs array itself as the bound arguments.
     */
    @SuppressWarnings("SameParameterValue")
    private static String[] toArgs(final String... args) {
        return args;
    }
}
