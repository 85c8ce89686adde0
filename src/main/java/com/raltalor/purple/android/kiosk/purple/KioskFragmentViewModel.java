/*
 * Turns kiosk updates into LiveData for the issue grid. The latest kiosk is re-emitted on each
 * download completion, issue removal or purchase restore, and is shared between the publication
 * mapping and the promo mapping. A BehaviorSubject holds the current IssueFilter. It is combined
 * with the filter list built from each publication list, and every combination stores the
 * selection and posts the selector entries and the matching issues. Listener registrations live
 * inside the Rx sources, so disposing the subscriptions in onCleared removes them.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import mu.KLogging;

/**
 * Data of the issue grid: the spinner entries (all, mine, one per publication) with the selected
 * one, the issues of the selection, the loading flag and the promo. The selection is stored.
 */
public class KioskFragmentViewModel extends ViewModel {

    public static final Companion Companion = new Companion();

    /**
     * Key under which the selected filter id is stored and read back at construction.
     */
    static final String PREF_SELECTED_PUBLICATION = "PURPLE_KIOSK_SELECTED_PUBLICATION";

    /**
     * Issues with content on the device, shown under "my issues".
     */
    private static final EnumSet<IssueState> LOCAL_STATES = EnumSet.complementOf(
            EnumSet.of(IssueState.UNKNOWN, IssueState.UNAVAILABLE, IssueState.AVAILABLE));

    private final KioskManagerImpl kioskManager;
    private final KioskSettings kioskSettings;
    private final KioskConfig kioskConfig;
    private final AndroidStatusSource dataStore;
    /**
     * Keeps the latest selection, so combineLatest emits nothing until a first filter is pushed.
     */
    private final BehaviorSubject<IssueFilter> selection = BehaviorSubject.create();
    private final Observable<List<Publication>> publications;
    /**
     * The last list passed to buildFilters; the all and mine filters collect their issues from it.
     */
    private List<Publication> currentPublications = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<PublicationData> publicationData = new MutableLiveData<>();
    private final MutableLiveData<IssueData> issueData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<PromoStatus> promo = new MutableLiveData<>();

    public KioskFragmentViewModel(KioskManagerImpl kioskManager, KioskSettings kioskSettings,
                                  KioskPurchasesManager purchasesManager, KioskConfig kioskConfig, AndroidStatusSource dataStore) {
        this.kioskManager = kioskManager;
        this.kioskSettings = kioskSettings;
        this.kioskConfig = kioskConfig;
        this.dataStore = dataStore;
        // The listeners are registered only while the flowable is subscribed and are removed on
        // cancel. LATEST keeps only the newest pending event, which is enough because each event
        // just means "re-emit".
        Flowable<RefreshEvent> refreshes = Flowable.create(emitter -> {
            DownloadCompleteListener downloads = new DownloadCompleteListener(emitter);
            IssueUnavailableListener removals = new IssueUnavailableListener(emitter);
            PurchasesRestoredListener restores = new PurchasesRestoredListener(emitter);
            kioskSettings.addListener(downloads);
            kioskSettings.addListener(removals);
            purchasesManager.addPurchaseListener(restores);
            emitter.setCancellable(() -> {
                kioskSettings.removeListener(downloads);
                kioskSettings.removeListener(removals);
                purchasesManager.removePurchaseListener(restores);
            });
        }, BackpressureStrategy.LATEST);
        // Each refresh re-emits the latest kiosk; startWith lets the first kiosk through without
        // waiting for a refresh. replay(1).refCount shares one upstream among all subscribers and
        // replays the last kiosk to later ones such as selectPublicationById.
        Observable<Kiosk> kiosk = Observable.combineLatest(kioskManager.kioskUpdates(),
                refreshes.toObservable().startWith(RefreshEvent.INSTANCE), (k, refresh) -> k).replay(1).refCount();
        publications = kiosk.map(PublicationsMapper.INSTANCE);

        String storedId = dataStore.getString(PREF_SELECTED_PUBLICATION, null);
        // A stored id wins. Otherwise the choice is the all-issues filter when that tab is
        // enabled, or else the first publication.
        Function<List<Publication>, IssueFilter> initial = storedId != null ? new PublicationIdFilter(storedId)
                : kioskConfig.isAllIssuesTabEnabled() ? list -> IssueFilter.AllIssues.INSTANCE : FirstPublicationFilter.INSTANCE;
        disposables.add(publications.firstElement().map(initial).subscribe(filter -> {
            // Skips the initial choice if a selection was already pushed before the first
            // publication list arrived.
            if (!selection.hasValue()) {
                selection.onNext(filter);
            }
        }));
        // Republishes whenever either the publication list or the selection changes.
        disposables.add(Observable.combineLatest(publications.map(this::buildFilters), selection,
                new SelectedPublicationCombiner<List<IssueFilter>, IssueFilter, FilterState>())
                .subscribe(this::publish));
        disposables.add(Observable.<Boolean>create(emitter -> {
            KioskLoadingListener listener = new KioskLoadingListener(emitter);
            kioskManager.addListener(listener);
            emitter.setCancellable(() -> kioskManager.removeListener(listener));
        }).subscribe(loading::postValue));
        // The promo is recomputed on every kiosk emission, refreshes included.
        disposables.add(kiosk.map(k -> PromoStatusMapper.INSTANCE.toPromoStatus(k)).subscribe(promo::postValue));
    }

    public LiveData<PublicationData> getPublications() {
        return publicationData;
    }

    public LiveData<IssueData> getIssues() {
        return issueData;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<PromoStatus> getPromo() {
        return promo;
    }

    /**
     * Any selection that is neither all nor mine is cast to SinglePublicationSelection.
     */
    public void selectPublication(PublicationSelection selected) {
        IssueFilter filter;
        if (selected instanceof PublicationSelection.AllIssuesSelection) {
            filter = IssueFilter.AllIssues.INSTANCE;
        } else if (selected instanceof PublicationSelection.MyIssuesSelection) {
            filter = IssueFilter.MyIssues.INSTANCE;
        } else {
            Publication publication = ((PublicationSelection.SinglePublicationSelection) selected).getPublication();
            filter = new IssueFilter.PublicationFilter(publication.getId(), publication);
        }
        selection.onNext(filter);
    }

    public void selectPublicationById(String publicationId) {
        // Takes the current or next publication list and resolves the id against it. An id with no
        // match yields Unselected, which is only logged and leaves the selection unchanged.
        disposables.add(publications.firstElement().map(new PublicationIdFilter<List<Publication>, IssueFilter>(publicationId))
                .subscribe(filter -> {
                    if (filter instanceof IssueFilter.Unselected) {
                        Companion.getLogger().warn(new PublicationSelectionErrorLogMessage(publicationId));
                    } else {
                        new SubjectOnNextReference(selection).invoke(filter);
                    }
                }));
    }

    @Override
    protected void onCleared() {
        // Disposing runs the cancellables, which unregisters the settings, purchase and loading
        // listeners.
        disposables.dispose();
    }

    /**
     * As a side effect it updates currentPublications for issuesOf.
     */
    private List<IssueFilter> buildFilters(List<Publication> list) {
        currentPublications = list;
        List<IssueFilter> filters = new ArrayList<>();
        if (kioskConfig.isAllIssuesTabEnabled()) {
            filters.add(IssueFilter.AllIssues.INSTANCE);
        }
        if (kioskConfig.isMyIssuesTabEnabled()) {
            filters.add(IssueFilter.MyIssues.INSTANCE);
        }
        // Publications are added when their tabs are on, or when neither fixed tab is enabled. For
        // example, with all three options off, the result is one entry per publication. The list
        // is empty only when there are no publications.
        if (kioskConfig.isPublicationTabsEnabled() || filters.isEmpty()) {
            for (Publication publication : list) {
                filters.add(new IssueFilter.PublicationFilter(publication.getId(), publication));
            }
        }
        return filters;
    }

    /**
     * A selection whose id is gone falls back to the first entry.
     */
    private void publish(FilterState state) {
        IssueFilter selected = state.getSelected();
        if (selected instanceof IssueFilter.Unselected) {
            // With filters [AllIssues, pub A], an Unselected selection becomes AllIssues; an empty
            // filter list becomes NoPublication.
            selected = state.getFilters().isEmpty() ? IssueFilter.NoPublication.INSTANCE : state.getFilters().get(0);
        }
        // NoPublication has a null id, so it leaves the previously stored selection untouched.
        if (selected.getId() != null) {
            dataStore.putString(PREF_SELECTED_PUBLICATION, selected.getId());
        }
        List<PublicationSelection> selections = new ArrayList<>();
        for (IssueFilter filter : state.getFilters()) {
            selections.add(toSelection(filter));
        }
        PublicationSelection current = toSelection(selected);
        publicationData.postValue(new PublicationData(selections, current));
        // Issues come from the resolved selection, so the fallback also decides which issues are
        // shown.
        issueData.postValue(new IssueData(issuesOf(selected), current));
    }

    private List<Issue> issuesOf(IssueFilter filter) {
        if (filter instanceof IssueFilter.PublicationFilter) {
            return KioskUtils.collectIssues(Collections.singletonList(((IssueFilter.PublicationFilter) filter).getPublication()), true);
        }
        if (filter instanceof IssueFilter.NoPublication) {
            return new ArrayList<>();
        }
        // All and mine both start from every issue of the current publications.
        List<Issue> issues = KioskUtils.collectIssues(currentPublications, true);
        if (filter instanceof IssueFilter.MyIssues) {
            List<Issue> mine = new ArrayList<>();
            for (Issue issue : issues) {
                // Mine keeps issues whose state is outside UNKNOWN, UNAVAILABLE and AVAILABLE.
                if (LOCAL_STATES.contains(kioskSettings.getIssueState(issue))) {
                    mine.add(issue);
                }
            }
            return mine;
        }
        return issues;
    }

    private static PublicationSelection toSelection(IssueFilter filter) {
        if (filter instanceof IssueFilter.PublicationFilter) {
            return new PublicationSelection.SinglePublicationSelection(((IssueFilter.PublicationFilter) filter).getPublication());
        }
        if (filter instanceof IssueFilter.MyIssues) {
            return PublicationSelection.MyIssuesSelection.INSTANCE;
        }
        // Every other filter, including NoPublication, maps to the all-issues entry; for
        // NoPublication the posted issue list is empty.
        return PublicationSelection.AllIssuesSelection.INSTANCE;
    }

    public static final class Companion extends KLogging {
    }

    /**
     * Carries no data; each emission only triggers a re-emit of the kiosk.
     */
    public enum RefreshEvent {
        INSTANCE
    }

    /**
     * Pairs a filter list with the selection it was combined with, before the fallback in publish
     * is applied.
     */
    public static final class FilterState {
        private final List<IssueFilter> filters;
        private final IssueFilter selected;

        public FilterState(List<IssueFilter> filters, IssueFilter selected) {
            this.filters = filters;
            this.selected = selected;
        }

        public List<IssueFilter> getFilters() {
            return filters;
        }

        public IssueFilter getSelected() {
            return selected;
        }
    }

    public static final class PublicationData {
        private final List<PublicationSelection> selections;
        private final PublicationSelection selected;

        PublicationData(List<PublicationSelection> selections, PublicationSelection selected) {
            this.selections = selections;
            this.selected = selected;
        }

        public List<PublicationSelection> getSelections() {
            return selections;
        }

        public PublicationSelection getSelected() {
            return selected;
        }
    }

    public static final class IssueData {
        private final List<Issue> issues;
        private final PublicationSelection selection;

        IssueData(List<Issue> issues, PublicationSelection selection) {
            this.issues = issues;
            this.selection = selection;
        }

        public List<Issue> getIssues() {
            return issues;
        }

        public PublicationSelection getSelection() {
            return selection;
        }
    }

    public static final class PromoStatus {
        private final PromoContent promo;
        private final boolean visible;

        public PromoStatus(PromoContent promo, boolean visible) {
            this.promo = promo;
            this.visible = visible;
        }

        public PromoContent getPromo() {
            return promo;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
