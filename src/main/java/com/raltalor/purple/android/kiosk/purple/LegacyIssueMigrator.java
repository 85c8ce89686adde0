/*
 * Runs the kiosk synchronization with every publication and issue included, then, once syncing
 * finishes, migrates the saved library items. Each item's content id is parsed into a publication
 * id and an issue id. Items that point at a stored publication stay as they are. Items whose issue
 * or preview issue is found in the store get that entry's external id as their new content id, and
 * all other items are removed from the repository. Lookups use the inherited database with
 * parameterized SELECT queries built by buildSelectQuery.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.text.TextUtils;

import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyIssueMigrator extends KioskSynchronizer {
    private static final Logger logger = LoggerFactory.getLogger(LegacyIssueMigrator.class);
    private final ItemRepository repository;

    public LegacyIssueMigrator(KioskStore store, ItemRepository repository) {
        super(store);
        this.repository = repository;
    }

    @Override
    protected boolean isPublicationIncluded(Publication publication) {
        // Both inclusion checks return true, so no publication or issue is filtered out.
        return true;
    }

    @Override
    protected boolean isIssueIncluded(Issue issue) {
        return true;
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // Blocks the calling thread until the repository emits its first list. An error yields an
        // empty list, in which case nothing is migrated.
        for (LibraryItem libraryItem : (List<LibraryItem>) (List) this.repository.getItems()
                .onErrorReturnItem(Collections.emptyList()).blockingFirst()) {
            try {
                String title = libraryItem.getContentId();
                String publicationId = IssueUrlUtils.parsePublicationId(title);
                String issueId = IssueUrlUtils.parseIssueId(title);
                // The lookup runs even when the parsed publication id is empty, and a null result
                // counts as no stored publication.
                Publication publication = this.database.transact(executor -> executor.query(buildSelectQuery("publications", "id"), new String[]{publicationId}), Publication::new);
                // Items whose content id gives a publication id found in the store are left unchanged.
                if (!TextUtils.isEmpty(publicationId) && publication != null) {
                    continue;
                }
                // Otherwise the parsed issue id is looked up. A match rewrites the content id to its
                // external id; no match removes the item.
                ChannelItem findIssueOrPreview = findIssueOrPreview(issueId);
                if (findIssueOrPreview != null) {
                    libraryItem.setContentId(findIssueOrPreview.getExternalId());
                    this.repository.update(libraryItem);
                    continue;
                }
                this.repository.removeItem(libraryItem);
            } catch (Exception e) {
                logger.error("Error: {}", e.getMessage(), e);
            }
        }
    }

    /**
     * Looks in issues first, then in preview_issues. For a preview, it attaches the parent issue
     * loaded by the preview's issue id. It returns null when neither table matches or when a
     * lookup throws, logging the error at warn level. The cast to T is unchecked; the caller above
     * uses ChannelItem.
     */
    private <T extends ChannelItem> T findIssueOrPreview(String str) {
        try {
            Issue issue = this.database.transact(executor -> executor.query(buildSelectQuery("issues", "id"), new String[]{str}), Issue::new);
            if (issue != null) {
                return (T) issue;
            }
            PreviewIssue previewIssue = this.database.transact(executor -> executor.query(buildSelectQuery("preview_issues", "id"), new String[]{str}), PreviewIssue::new);
            if (previewIssue != null) {
                previewIssue.setIssue(this.database.transact(executor -> executor.query(buildSelectQuery("issues", "id"), new String[]{previewIssue.getIssueId()}), Issue::new));
            }
            return (T) previewIssue;
        } catch (Exception e) {
            logger.warn("Error: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Table and column are formatted into the text, while the value is bound through the
     * placeholder. For example, ("issues", "id") gives SELECT * FROM issues WHERE id = ?. Only
     * constant names are passed within this class.
     */
    private static String buildSelectQuery(String str, String str2) {
        return String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{str, str2});
    }
}
