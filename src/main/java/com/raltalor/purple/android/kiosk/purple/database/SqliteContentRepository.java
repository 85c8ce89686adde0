/*
 * Reads the kiosk object graph from SQLite as RxJava streams and runs write work in transactions.
 * Each read goes through queryObservable, which runs queryList on a two-thread read scheduler and
 * emits every mapped row. The load*Details methods then zip the child queries of an entity, such
 * as issues, subscriptions, properties, thumbnails, assets, bundles and preview issue, and set the
 * results on the parent object. loadKiosk sits on top and combines every publication with the
 * optional promo content. Writes go through query, which runs them one at a time on a
 * single-thread scheduler, each inside its own transaction.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.Asset;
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

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SqliteContentRepository implements KioskStore {

    /**
     * A single thread, so transactions started through query run one after another and never
     * overlap.
     */
    private final Scheduler writeScheduler;

    /**
     * Two threads shared by every read made through queryObservable, including nested detail
     * queries, so at most two of those queries run at the same time.
     */
    private final Scheduler readScheduler;

    private final KioskDatabase database;

    public SqliteContentRepository(final KioskDatabase database) {
        this.database = database;
        // Each repository instance builds its own pools, so creating several repositories
        // multiplies the threads.
        readScheduler = Schedulers.from(Executors.newFixedThreadPool(2));
        writeScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    @Override
    public Single<Kiosk> loadKiosk() {
        // defer builds the streams only at subscription, so every subscriber gets a fresh read of
        // the database.
        return Single.defer(() -> {
            // Non-channel and channel publications come from two complementary queries and are
            // merged into one list.
            final Observable<Publication> publications = Observable.merge(observeItems(), getChannelPublications());
            final Single<Optional<PromoContent>> promoContents = getPromoContents();
            // toList always emits, even an empty list, and promo content arrives as an Optional,
            // so the zip yields one kiosk even when there are no rows; an absent promo leaves
            // promoContent null.
            return Single.zip(publications.toList(), promoContents, (items, channels) -> {
                final Kiosk kiosk = new Kiosk();
                kiosk.setPublications(items);
                kiosk.setPromoContent(channels.orNull());
                return kiosk;
            });
        }).subscribeOn(readScheduler)
                .doOnSuccess(KioskUtils::linkParents);
    }

    @Override
    public Observable<Publication> observeItems() {
        // A publication counts as a channel when it has a property named channel whose value is
        // the text 'true'. Those publications are left out here and returned by
        // getChannelPublications instead.
        return queryObservable(db -> {
            final String sql = "SELECT p.*\n" +
                    "FROM publications AS p\n" +
                    "WHERE p.id NOT IN (\n" +
                    "  SELECT prop.publication_id\n" +
                    "  FROM properties AS prop\n" +
                    "  WHERE prop.name = 'channel' AND prop.value = 'true'\n" +
                    ")\n" +
                    "ORDER BY sort_index";
            return db.query(sql, null);
        }, Publication::new).flatMap(this::loadPublicationDetails);
    }

    public Observable<Publication> getChannelPublications() {
        // The inner join yields one row per matching property, so a publication with two
        // channel='true' properties is emitted twice.
        return queryObservable(db -> {
            final String sql = "SELECT p.*\n" +
                    "FROM publications AS p INNER JOIN properties AS prop ON p.id = prop.publication_id\n" +
                    "WHERE prop.name = 'channel' AND prop.value = 'true'";
            return db.query(sql, null);
        }, Publication::new).flatMap(this::loadPublicationDetails);
    }

    @Override
    public Observable<Subscription> observeDetails() {
        return queryObservable(db -> db.query(selectAllFrom("subscriptions"), null), Subscription::new)
                .flatMap(this::loadSubscriptionDetails);
    }

    public Observable<Subscription> getSubscriptions(final Publication publication) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("subscriptions", "publication_id");
            final String[] args = toArgs(publication.getId());
            return db.query(sql, args);
        }, Subscription::new).flatMap(this::loadSubscriptionDetails);
    }

    public Observable<Issue> getIssues(final Publication publication) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("issues", "publication_id");
            final String[] args = toArgs(publication.getId());
            return db.query(sql, args);
        }, Issue::new).flatMap(this::loadIssueDetails);
    }

    public Maybe<PreviewIssue> getPreviewIssue(final String id) {
        return queryObservable(db -> {
            // Matches on issue_id, the issue the preview belongs to, not on the preview's own id.
            // firstElement keeps only the first match and completes empty when there is none.
            final String sql = selectWhereEquals("preview_issues", "issue_id");
            final String[] args = toArgs(id);
            return db.query(sql, args);
        }, PreviewIssue::new).flatMap(this::loadPreviewIssueDetails)
                .firstElement();
    }

    /**
     * single(Optional.absent()) turns zero rows into an absent value and signals an error if more
     * than one promo row exists. Only a present value triggers the asset and bundle queries; their
     * lists are set on the same object before it is emitted again.
     */
    public Single<Optional<PromoContent>> getPromoContents() {
        return queryObservable(db -> {
            final String sql = selectAllFrom("promo_contents");
            return db.query(sql, null);
        }, PromoContent::new).map(Optional::fromNullable)
                .single(Optional.absent())
                .flatMap(promoContent -> {
                    if (promoContent.isPresent()) {
                        final PromoContent contents = promoContent.get();
                        return Single.zip(getPromoContentAssets(contents).toList(),
                                getPromoContentBundles(contents).toList(),
                                (assets, bundles) -> {
                                    contents.setAssets(assets);
                                    contents.setContentBundles(bundles);
                                    return promoContent;
                                });
                    } else {
                        return Single.just(promoContent);
                    }
                });
    }

    /**
     * Thumbnails, properties, assets and bundles link to their owner through a separate column per
     * owner type, so these getters differ only in that column and in which id they bind.
     */
    public Observable<ContentItem> getIssueThumbnails(final Issue issue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("thumbnails", "issue_id");
            String[] args = toArgs(issue.getId());
            return db.query(sql, args);
        }, ContentItem::new);
    }

    public Observable<ContentItem> getPublicationThumbnails(final Publication publication) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("thumbnails", "publication_id");
            String[] args = toArgs(publication.getId());
            return db.query(sql, args);
        }, ContentItem::new);
    }

    /**
     * With no toc_settings row this yields a new empty TocSettings, so the publication zip always
     * receives a value; two matching rows signal an error.
     */
    public Single<TocSettings> getTocSettings(final Publication publication) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("toc_settings", "publication_id");
            String[] args = toArgs(publication.getId());
            return db.query(sql, args);
        }, TocSettings::new).single(new TocSettings());
    }

    public Observable<Property2> getIssueProperties(final Issue issue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("properties", "issue_id");
            String[] args = toArgs(issue.getId());
            return db.query(sql, args);
        }, Property2::new);
    }

    public Observable<Property2> getPublicationProperties(final Publication publication) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("properties", "publication_id");
            String[] args = toArgs(publication.getId());
            return db.query(sql, args);
        }, Property2::new);
    }

    /**
     * Properties are matched on the subscription's getSubscriptionId value, not on getId.
     */
    public Observable<Property2> getSubscriptionProperties(final Subscription subscription) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("properties", "subscription_id");
            String[] args = toArgs(subscription.getSubscriptionId());
            return db.query(sql, args);
        }, Property2::new);
    }

    public Observable<Asset> getIssueAssets(final Issue issue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("assets", "issue_id");
            String[] args = toArgs(issue.getId());
            return db.query(sql, args);
        }, Asset::new);
    }

    public Observable<Asset> getPreviewIssueAssets(final PreviewIssue issue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("assets", "preview_issue_id");
            String[] args = toArgs(issue.getId());
            return db.query(sql, args);
        }, Asset::new);
    }

    public Observable<Asset> getPromoContentAssets(final PromoContent promoContent) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("assets", "promo_content_id");
            String[] args = toArgs(promoContent.getId());
            return db.query(sql, args);
        }, Asset::new);
    }

    public Observable<ContentBundle2> getIssueContentBundles(final Issue issue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("content_bundles", "issue_id");
            String[] args = toArgs(issue.getId());
            return db.query(sql, args);
        }, ContentBundle2::new);
    }

    public Observable<ContentBundle2> getPreviewIssueContentBundles(final PreviewIssue previewIssue) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("content_bundles", "preview_issue_id");
            String[] args = toArgs(previewIssue.getId());
            return db.query(sql, args);
        }, ContentBundle2::new);
    }

    public Observable<ContentBundle2> getPromoContentBundles(final PromoContent promoContent) {
        return queryObservable(db -> {
            final String sql = selectWhereEquals("content_bundles", "promo_content_id");
            String[] args = toArgs(promoContent.getId());
            return db.query(sql, args);
        }, ContentBundle2::new);
    }

    /**
     * Opens the writable database on the write scheduler and runs function inside a transaction.
     * The transaction is marked successful only if function returns normally, so an exception
     * makes endTransaction roll it back and reaches the subscriber as an error. fromCallable
     * treats a null result as an error, so function must return a value.
     */
    @Override
    public <T> Observable<T> query(final Function<SupportSQLiteDatabase, T> function) {
        return Observable.defer(() -> {
            return Observable.fromCallable(() -> {
                final SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
                db.beginTransaction();
                try {
                    final T result = function.apply(db);
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            });
        }).subscribeOn(writeScheduler);
    }

    // Maps the first row of the cursor, or returns null if the cursor is empty.
    @Override
    public <T> T transact(final Function<SupportSQLiteDatabase,
                Cursor> queryFunction,
                 final Function<ContentValues, T> mapFunction) throws Exception {

        // Runs synchronously on the caller's thread against the readable database and opens no
        // transaction; try-with-resources closes the cursor whether mapping succeeds or throws.
        final SupportSQLiteDatabase db = database.getOpenHelper().getReadableDatabase();
        try (final Cursor cursor = queryFunction.apply(db)) {
            final ContentValues values = new ContentValues(cursor.getColumnCount());
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                return mapFunction.apply(values);
            } else {
                return null;
            }
        }
    }

    /**
     * Reads every row in cursor order on the calling thread, and an empty cursor yields an empty
     * list. The same ContentValues object is refilled for each row, so a mapper must copy values
     * out rather than keep the instance, or it would see later rows.
     */
    public <T> List<T> queryList(final Function<SupportSQLiteDatabase,
            Cursor> queryFunction,
            final Function<ContentValues, T> mapFunction) throws Exception {

        final List<T> list;
        final SupportSQLiteDatabase db = database.getOpenHelper().getReadableDatabase();
        try (final Cursor cursor = queryFunction.apply(db)) {
            list = new ArrayList<>(cursor.getCount());
            final ContentValues values = new ContentValues(cursor.getColumnCount());
            while (cursor.moveToNext()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                list.add(mapFunction.apply(values));
            }
        }

        return list;
    }

    private <T> Observable<T> queryObservable(final Function<SupportSQLiteDatabase,
                    Cursor> queryFunction,
                    final Function<ContentValues, T> mapFunction) {

        // defer together with fromCallable reruns the query for every subscription on the read
        // scheduler. flatMap then turns the list into one emission per row, and an empty result
        // completes without emitting anything.
        return Observable.defer(() -> {
            return Observable.fromCallable(() -> {
                return queryList(queryFunction, mapFunction);
            }).flatMap(Observable::fromIterable);
        }).subscribeOn(readScheduler);
    }

    /**
     * Each child source emits exactly one value, because toList always emits a list, possibly
     * empty, and TOC settings fall back to a default. The zip therefore fires once and returns the
     * same publication, filled in place. The five queries subscribe on the read scheduler
     * separately and may run in parallel.
     */
    private Observable<Publication> loadPublicationDetails(final Publication publication) {
        return Observable.zip(
                getIssues(publication).toList().toObservable(),
                getSubscriptions(publication).toList().toObservable(),
                getPublicationProperties(publication).toList().toObservable(),
                getPublicationThumbnails(publication).toList().toObservable(),
                getTocSettings(publication).toObservable(), (issues, subscriptions, properties, thumbnails, tocSettings) -> {
                    publication.setIssues(issues);
                    publication.setSubscriptions(subscriptions);
                    publication.setProperties(properties);
                    publication.setThumbnails(thumbnails);
                    publication.setTocSettings(tocSettings);
                    return publication;
                });
    }

    private Observable<Subscription> loadSubscriptionDetails(final Subscription subscription) {
        // Once its property list is set, the same subscription is emitted again as a single-item
        // stream.
        return getSubscriptionProperties(subscription).toList().toObservable().flatMap(properties -> {
            subscription.setProperties(properties);
            return Observable.just(subscription);
        });
    }

    private Observable<Issue> loadIssueDetails(final Issue issue) {
        return Observable.zip(
                getIssueProperties(issue).toList().toObservable(),
                getIssueThumbnails(issue).toList().toObservable(),
                getIssueContentBundles(issue).toList().toObservable(),
                getIssueAssets(issue).toList().toObservable(),
                getPreviewIssue(issue.getId()).map(Optional::fromNullable).toSingle(Optional.absent()).toObservable(), (properties, thumbnails, bundles, assets, previewIssue) -> {
                    issue.setProperties(properties);
                    issue.setThumbnails(thumbnails);
                    issue.setContentBundles(bundles);
                    issue.setAssets(assets);
                    issue.setPreviewIssue(previewIssue.orNull());
                    return issue;
                });
    }

    private Observable<PreviewIssue> loadPreviewIssueDetails(final PreviewIssue previewIssue) {
        // Both lists come from toList, so the zip fires once even when a preview has no bundles or
        // assets, and it emits the same preview object filled in place.
        return Observable.zip(getPreviewIssueContentBundles(previewIssue).toList().toObservable(),
                getPreviewIssueAssets(previewIssue).toList().toObservable(),
                (bundles, assets) -> {
                    previewIssue.setContentBundles(bundles);
                    previewIssue.setAssets(assets);
                    return previewIssue;
                });
    }

    /**
     * Table and column names are formatted straight into the SQL, and in this class only fixed
     * literals are passed; row values go through the ? placeholder instead, bound from toArgs.
     */
    private static String selectAllFrom(final String table) {
        return String.format("SELECT * FROM %s", table);
    }

    private static String selectWhereEquals(final String table, final String where) {
        return String.format("SELECT * FROM %s WHERE %s = ?", table, where);
    }

    /**
     * Varargs already packs the values into an array, which is returned as the bind arguments; for
     * example, toArgs(id) gives a one-element array for the single ?.
     */
    private static String[] toArgs(final String... strings) {
        return strings;
    }
}
