/*
 * Turns a parsed KioskDto into a new entity tree: a Kiosk holding publications, each publication
 * with its issues and subscriptions, plus an optional promo content. Issues, preview issues and
 * promo content share mapContent for their bundles, assets and content fields. mapDisplayData
 * fills the name, display and locale fields on every entity built here. Each call builds fresh
 * objects and keeps no state between calls. Thumbnails and properties accept a null list, but the
 * publication, issue, subscription, bundle and asset lists are iterated directly.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import com.raltalor.purple.android.kiosk.purple.model.entity.Asset;
import com.raltalor.purple.android.kiosk.purple.model.entity.BaseEntity;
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
import com.raltalor.purple.android.kiosk.purple.model.network.AbstractContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.AssetDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayDataDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PreviewIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PromoContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;
import com.raltalor.purple.android.kiosk.purple.model.network.SubscriptionDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ThumbnailDto;
import com.raltalor.purple.android.kiosk.purple.model.network.TocSettingsDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the kiosk feed to the kiosk entities. Parents are linked later (KioskUtils.linkParents).
 */
public final class KioskMapper {

    private KioskMapper() {
    }

    /**
     * dto.getPublications() must not be null; an empty list gives a kiosk with no publications. If
     * the feed has no promo content, the kiosk's promo stays unset.
     */
    public static Kiosk map(KioskDto dto) {
        final Kiosk kiosk = new Kiosk();
        final List<Publication> publications = new ArrayList<>();
        for (PublicationDto publicationDto : dto.getPublications()) {
            publications.add(map(publicationDto));
        }
        kiosk.setPublications(publications);
        final PromoContentDto promoDto = dto.getPromoContent();
        if (promoDto != null) {
            final PromoContent promo = new PromoContent();
            // The promo id is set here because mapContent never sets an id.
            promo.setId(promoDto.getPromoContentId());
            mapContent(promoDto, promo);
            kiosk.setPromoContent(promo);
        }
        return kiosk;
    }

    /**
     * The feed's index becomes the publication's sort order. Thumbnails and properties may be
     * absent, but getIssues() and getSubscriptions() must return lists.
     */
    private static Publication map(PublicationDto dto) {
        final Publication publication = new Publication();
        mapDisplayData(dto, publication);
        publication.setId(dto.getPublicationId());
        publication.setSortOrder(dto.getIndex());
        publication.setVersion(dto.getVersion());
        publication.setCurrentIssueId(dto.getCurrentIssueId());
        publication.setPrintSubscriptionEnabled(dto.isPrintSubscriptionEnabled());
        publication.setFreeConsumable(dto.isFreeConsumable());
        publication.setFreeConsumptionDays(dto.getFreeConsumptionDays());
        publication.setThumbnails(mapThumbnails(dto.getThumbnails()));
        publication.setProperties(mapProperties(dto.getProperties()));
        final TocSettingsDto tocDto = dto.getTocSettings();
        // TocSettings is created only when the feed has it.
        if (tocDto != null) {
            final TocSettings tocSettings = new TocSettings();
            tocSettings.setPageLabelsEnabled(tocDto.isTocPageLabelsEnabled());
            // A missing style is skipped rather than set to null, so the TocSettings keeps the
            // style it was constructed with.
            if (tocDto.getTocStyle() != null) {
                tocSettings.setStyle(tocDto.getTocStyle());
            }
            publication.setTocSettings(tocSettings);
        }
        final List<Issue> issues = new ArrayList<>();
        for (IssueDto issueDto : dto.getIssues()) {
            issues.add(map(issueDto));
        }
        publication.setIssues(issues);
        final List<Subscription> subscriptions = new ArrayList<>();
        for (SubscriptionDto subscriptionDto : dto.getSubscriptions()) {
            subscriptions.add(map(subscriptionDto));
        }
        publication.setSubscriptions(subscriptions);
        return publication;
    }

    /**
     * The issue id comes from the issue's own field, not from its content, and mapContent then
     * fills in the shared content fields.
     */
    private static Issue map(IssueDto dto) {
        final Issue issue = new Issue();
        issue.setId(dto.getIssueId());
        mapContent(dto, issue);
        issue.setExternalId(dto.getExternalIssueId());
        issue.setAlias(dto.getAlias());
        issue.setPaid(dto.isPaidContent());
        issue.setLocked(dto.isLockedContent());
        issue.setProperties(mapProperties(dto.getProperties()));
        final List<ContentItem> thumbnails = mapThumbnails(dto.getThumbnails());
        // Only issue thumbnails get an owner id here. Publication thumbnails are left without one.
        for (ContentItem thumbnail : thumbnails) {
            thumbnail.setIssueId(dto.getIssueId());
        }
        issue.setThumbnails(thumbnails);
        final PreviewIssueDto previewDto = dto.getPreviewIssue();
        // The preview takes the feed's node id as its own id and records the id of the issue it
        // belongs to.
        if (previewDto != null) {
            final PreviewIssue preview = new PreviewIssue();
            preview.setId(previewDto.getNodeId());
            mapContent(previewDto, preview);
            preview.setIssueId(dto.getIssueId());
            issue.setPreviewIssue(preview);
        }
        return issue;
    }

    /**
     * A subscription has display data but no bundles or assets, so it skips mapContent. Its index
     * becomes the sort index.
     */
    private static Subscription map(SubscriptionDto dto) {
        final Subscription subscription = new Subscription();
        mapDisplayData(dto, subscription);
        subscription.setProductId(dto.getProductId());
        subscription.setSubscriptionId(dto.getSubscriptionId());
        subscription.setPeriod(dto.getSubscriptionPeriod());
        subscription.setUnlocksAllContentDuringPeriod(dto.isUnlocksAllContentDuringPeriod());
        subscription.setHidden(dto.isHidden());
        subscription.setSortIndex(dto.getIndex());
        subscription.setProperties(mapProperties(dto.getProperties()));
        return subscription;
    }

    /**
     * Shared by issues, preview issues and promo content. getContentBundles() and getAssets() must
     * not be null. The bundles and assets built here carry no issue, preview or promo id.
     */
    private static void mapContent(AbstractContentDto dto, ChannelItem item) {
        mapDisplayData(dto, item);
        item.setProductId(dto.getProductId());
        item.setIndex(dto.getIndex());
        item.setVersion(dto.getVersion());
        item.setComingSoon(dto.isComingSoon());
        item.setContentLength(dto.getContentLength());
        item.setPublicationDate(dto.getPubDate());
        item.setNumberOfPages(dto.getNumberOfPages());
        item.setFilteredByTags(dto.isFilteredByTags());
        final List<ContentBundle2> bundles = new ArrayList<>();
        for (ContentBundleDto bundleDto : dto.getContentBundles()) {
            final ContentBundle2 bundle = new ContentBundle2();
            bundle.setId(bundleDto.getContentBundleId());
            bundle.setVersion(bundleDto.getVersion());
            bundle.setUrl(bundleDto.getUrl());
            bundle.setContentLength(bundleDto.getContentLength());
            bundle.setNumberOfPages(bundleDto.getNumberOfPages());
            bundles.add(bundle);
        }
        item.setContentBundles(bundles);
        final List<Asset> assets = new ArrayList<>();
        for (AssetDto assetDto : dto.getAssets()) {
            final Asset asset = new Asset();
            asset.setId(assetDto.getAssetId());
            asset.setVersion(assetDto.getVersion());
            asset.setUrl(assetDto.getUrl());
            asset.setContentLength(assetDto.getContentLength());
            assets.add(asset);
        }
        item.setAssets(assets);
    }

    /**
     * The feed's display description goes into the entity's description field.
     */
    private static void mapDisplayData(DisplayDataDto dto, BaseEntity entity) {
        entity.setName(dto.getName());
        entity.setDisplayName(dto.getDisplayName());
        entity.setDescription(dto.getDisplayDescription());
        entity.setLocale(dto.getLocale());
        entity.setThumbnailUrl(dto.getThumbnailUrl());
    }

    /**
     * A null or empty list gives an empty list, and each property keeps its feed order.
     */
    private static List<Property2> mapProperties(List<PropertyDto> dtos) {
        final List<Property2> properties = new ArrayList<>();
        if (dtos != null) {
            for (PropertyDto dto : dtos) {
                properties.add(new Property2(dto.getName(), dto.getValue()));
            }
        }
        return properties;
    }

    /**
     * A thumbnail becomes a ContentItem that carries only its kind and url. A null list gives an
     * empty one.
     */
    private static List<ContentItem> mapThumbnails(List<ThumbnailDto> dtos) {
        final List<ContentItem> thumbnails = new ArrayList<>();
        if (dtos != null) {
            for (ThumbnailDto dto : dtos) {
                final ContentItem thumbnail = new ContentItem();
                thumbnail.setKind(dto.getKind());
                thumbnail.setUrl(dto.getUrl());
                thumbnails.add(thumbnail);
            }
        }
        return thumbnails;
    }
}
