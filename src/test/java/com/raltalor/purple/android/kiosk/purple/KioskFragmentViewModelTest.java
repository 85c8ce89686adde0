/*
 * Checks the kiosk fragment view model's publication filter against a fixed kiosk of two
 * publications holding three issues. A KioskManagerImpl subclass emits that kiosk once, and a
 * proxy KioskSettings marks only issue b as current and every other issue as unavailable. After
 * each selection the test reads the filtered issue ids: first all issues, then my issues, then one
 * publication chosen by id, whose id must also be saved in the preferences.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskFragmentViewModelTest {

    /**
     * Methods returning IssueState give answer(args) and all others return null. A method with a
     * primitive return type therefore throws NullPointerException if called.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, java.util.function.Function<Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) ->
                m.getReturnType() == IssueState.class ? answer.apply(args) : null);
    }

    private static Issue issue(String id) {
        Issue issue = new Issue();
        issue.setId(id);
        // The code of the id's first character becomes the date in milliseconds. Ids a, b and c
        // get 97, 98 and 99 ms after the epoch, so their dates keep the ids' order.
        issue.setPublicationDate(new java.util.Date(id.charAt(0)));
        return issue;
    }

    private static Publication publication(String id, Issue... issues) {
        Publication publication = new Publication();
        publication.setId(id);
        // The issues are copied into an ArrayList so the publication holds a list that can be
        // changed.
        publication.setIssues(new ArrayList<>(Arrays.asList(issues)));
        return publication;
    }

    private static List<String> ids(KioskFragmentViewModel viewModel) {
        // Drains the main looper first so the view model's latest posted value is read. The ids
        // are sorted so the check holds whatever order the view model lists them in.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (Issue issue : viewModel.getIssues().getValue().getIssues()) {
            ids.add(issue.getId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void spinnerFiltersAllMineAndOnePublication() {
        Application app = RuntimeEnvironment.getApplication();
        Kiosk kiosk = new Kiosk();
        kiosk.setPublications(Arrays.asList(publication("p1", issue("a"), issue("b")), publication("p2", issue("c"))));
        // The answer reads the first argument as a ChannelItem and returns CURRENT only when its
        // id is b.
        KioskSettings settings = stub(KioskSettings.class,
                args -> "b".equals(((ChannelItem) args[0]).getId()) ? IssueState.CURRENT : IssueState.UNAVAILABLE);
        ResourcePreferenceStore preferences = new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        // The anonymous subclass replaces the kiosk stream with one emission of the fixed kiosk,
        // so the view model sees only this kiosk.
        KioskManagerImpl manager = new KioskManagerImpl(app, stub(com.raltalor.purple.android.kiosk.KioskContext.class, a -> null),
                stub(com.raltalor.purple.android.app.menu.AppMenuManager.class, a -> null), settings, null, null, null, null, null,
                preferences, null, null, stub(com.raltalor.purple.android.app.ActionUrlManager.class, a -> null), null, null, null, null, null) {
            @Override
            public Observable<Kiosk> kioskUpdates() {
                return Observable.just(kiosk);
            }
        };
        KioskFragmentViewModel viewModel = new KioskFragmentViewModel(manager, settings,
                stub(com.raltalor.purple.android.kiosk.KioskPurchasesManager.class, a -> null),
                new KioskConfig(app, stub(com.raltalor.purple.android.app.config.AppConfigProvider.class, a -> null)), preferences);

        // With the default selection, all issues of both publications show.
        assertEquals(Arrays.asList("a", "b", "c"), ids(viewModel));
        // Four selections: all issues, my issues, and one for each of the two publications.
        assertEquals(4, viewModel.getPublications().getValue().getSelections().size());
        viewModel.selectPublication(PublicationSelection.MyIssuesSelection.INSTANCE);
        // My issues keeps only b, the only issue the settings stub calls CURRENT.
        assertEquals(Arrays.asList("b"), ids(viewModel));
        viewModel.selectPublicationById("p2");
        assertEquals(Arrays.asList("c"), ids(viewModel));
        // Choosing a publication by id saves that id under PREF_SELECTED_PUBLICATION.
        assertEquals("p2", preferences.getString(KioskFragmentViewModel.PREF_SELECTED_PUBLICATION, null));
    }
}
