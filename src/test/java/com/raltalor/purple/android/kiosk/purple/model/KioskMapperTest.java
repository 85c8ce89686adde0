/*
 * Reads one XML kiosk feed with Simple XML, maps it to entities, writes those entities into an
 * in-memory Room database and loads them back through the content repository. The converters bound
 * on the matcher turn feed attributes into dates, subscription periods and table-of-contents
 * styles. The assertions check both the mapped objects and the round trip through the database.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskMapperTest {

    /**
     * The feed holds one publication whose single issue carries a product, a content bundle and a
     * preview, plus one subscription with a period of P1M.
     */
    private static final String FEED = "<kiosk><publication publicationId='pub' version='2' index='1'>"
            + "<displayData name='mag' displayName='Magazine' thumbnailURL='http://x/p.png'/>"
            + "<tocSettings pageLabelsEnabled='false' style='large'/>"
            + "<issue issueId='i1' externalIssueId='ext1' paid='true' version='3' contentLength='100' pubDate='2019-05-01T10:00:00+02:00'>"
            + "<displayData name='i' displayName='Issue 1' thumbnailURL='http://x/i.png'/><product productId='prod1'/>"
            + "<contentBundle contentBundleId='cb1' version='3' url='http://x/b.zip' contentLength='90' numberOfPages='12'/>"
            + "<preview nodeId='p1' version='1' contentLength='10'><displayData name='p' displayName='Preview' thumbnailURL='u'/></preview>"
            + "</issue>"
            + "<subscription subscriptionId='s1' duration='P1M'><displayData name='s' displayName='Monthly' thumbnailURL='u'/></subscription>"
            + "</publication></kiosk>";

    @Test
    public void feedIsMappedStoredAndLoaded() throws Exception {
        RegistryMatcher matcher = new RegistryMatcher();
        // The pattern matches pubDate as written in the feed, including its offset.
        matcher.bind(Date.class, new DateConverter("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        matcher.bind(SubscriptionPeriod.class, new SubscriptionPeriodConverter());
        matcher.bind(TocStyle.class, new TocStyleConverter());
        KioskDto dto = new Persister(new AnnotationStrategy(), matcher).read(KioskDto.class, FEED);

        Kiosk kiosk = KioskMapper.map(dto);
        Publication publication = kiosk.getPublications().get(0);
        Issue issue = publication.getIssues().get(0);
        assertEquals(TocStyle.LARGE, publication.getTocSettings().getStyle());
        assertEquals(SubscriptionPeriod.ONE_MONTH, publication.getSubscriptions().get(0).getPeriod());
        assertEquals("p1", issue.getPreviewIssue().getId());
        // The feed's 10:00 at +02:00 is 08:00 UTC, which is 1556697600000 in epoch milliseconds.
        assertEquals(1556697600000L, issue.getPublicationDate().getTime());

        KioskDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), KioskDatabase.class).build();
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // One ContentValues object is reused for all three rows; each toContentValues call writes
        // its entity's columns into it before the insert.
        ContentValues values = new ContentValues();
        publication.toContentValues(values);
        db.insert("publications", SQLiteDatabase.CONFLICT_ABORT, values);
        // The mapped issue gets its publication id set before it is written, so its row links to
        // the stored publication, and the bundle gets its issue id the same way.
        issue.setPublicationId(publication.getId());
        issue.toContentValues(values);
        db.insert("issues", SQLiteDatabase.CONFLICT_ABORT, values);
        ContentBundle2 bundle = issue.getContentBundles().get(0);
        bundle.setIssueId(issue.getId());
        bundle.toContentValues(values);
        db.insert("content_bundles", SQLiteDatabase.CONFLICT_ABORT, values);

        // loadKiosk rebuilds the tree from the tables; the assertions check columns from each row
        // and that the loaded issue links back to its publication's display name.
        Kiosk stored = new SqliteContentRepository(database).loadKiosk().blockingGet();
        Issue storedIssue = stored.getPublications().get(0).getIssues().get(0);
        assertEquals("ext1", storedIssue.getExternalId());
        assertEquals("prod1", storedIssue.getProductId());
        assertTrue(storedIssue.isPaid());
        // The publication date keeps the same instant after storage.
        assertEquals(issue.getPublicationDate(), storedIssue.getPublicationDate());
        assertEquals("Magazine", storedIssue.getPublication().getDisplayName());
        assertEquals(12, storedIssue.getContentBundles().get(0).getNumberOfPages());
        db.close();
    }
}
