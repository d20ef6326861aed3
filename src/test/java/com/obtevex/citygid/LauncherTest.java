/*
 * Drives the launcher's search as a user would, through Host: the city goes into settings, the
 * launcher starts, a query is submitted, and the test waits until no progress view shows before
 * reading rows. Rows come from the RecyclerView inside the fragment tagged "companies" or
 * "places". The helpers searchIn, list and row are package-visible statics, and LocationTest
 * reuses them. Every test touches Host.app() before launching, so settings are set on the freshly
 * reset app before the activity reads them.
 */
package com.obtevex.citygid;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.providers.SuggestionsProvider;
import com.obtevex.citygid.ui.activity.CitySelectActivity;
import com.obtevex.citygid.ui.activity.SearchActivity;
import com.obtevex.citygid.ui.fragment.SearchFragment;
import com.octo.android.robospice.request.SpiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The city is set before the launch so the activity sees it when it starts; a null city leaves
     * none chosen. The await after submitting waits for every progress view to hide, then lets
     * three seconds pass for rows that are added one by one.
     */
    static SearchActivity searchIn(String city, String query) {
        Host.app().settings().setCity(city);
        SearchActivity launcher = Host.launch(SearchActivity.class);
        Host.submitQuery(launcher, query);
        Host.await(launcher);
        return launcher;
    }

    /**
     * The fragment is found by the tag it was added under, and its list is found by
     * android.R.id.list, so the fragment's view must already exist.
     */
    static RecyclerView list(SearchActivity launcher, String tag) {
        SearchFragment fragment = (SearchFragment) launcher.getSupportFragmentManager().findFragmentByTag(tag);
        return (RecyclerView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * The RecyclerView binds holders only for laid-out positions, so it scrolls first and idles
     * for layout. Without that, findViewHolderForAdapterPosition returns null for rows off screen.
     * The result is each shown, non-empty text followed by a newline.
     */
    static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle();
        return Host.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void companySearchShowsAdsThenCompaniesOfTheCityAndTheNextPageAtTheEnd() {
        SearchActivity launcher = searchIn("Новосибирск", "кафе");
        RecyclerView companies = list(launcher, "companies");
        assertEquals(21, companies.getAdapter().getItemCount());
        assertTrue(row(companies, 0).startsWith("Кофейня Зерно, кофейня\nКофе с собой — скидка 10%"));
        View ad = companies.findViewHolderForAdapterPosition(0).itemView;
        // The ad row is told apart only by its background, which must be a ColorDrawable equal to
        // colorAd; another drawable type makes the cast fail.
        assertEquals(ContextCompat.getColor(launcher, R.color.colorAd), ((ColorDrawable) ad.getBackground()).getColor());
        assertTrue(row(companies, 3).contains("Кольцово, Никольский проспект, 1"));
        assertTrue(launcher.findViewById(R.id.fab).isShown());

        String hits = "";
        // Tracker hits are read back from the log under the tag "Tracker". The joined messages are
        // also the failure message, so a mismatch prints every hit.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Tracker")) {
            hits += hit.msg + "\n";
        }
        assertTrue(hits, hits.contains("screen=Search {type=screenview}") && hits.contains("action=Companies, count=20"));

        // A scroll far past the end reaches the last row, which must ask for the next page; the
        // count then grows from 21 to 25.
        companies.scrollBy(0, 100000);
        Host.await(launcher);
        assertEquals(25, companies.getAdapter().getItemCount());
        assertTrue(row(companies, 24).startsWith("Кафе Причал, кафе"));
    }

    @Test
    public void theEndReachedWhileThePageIsStillShownAsksForNoPageAgain() {
        Host.app().settings().setCity("Новосибирск");
        SearchActivity launcher = Host.launch(SearchActivity.class);
        Host.submitQuery(launcher, "кафе");
        final RecyclerView companies = list(launcher, "companies");
        // The wait stops once 15 rows are in, while the first page is still being added. The end
        // is then reached mid-display, and the count of 21 afterwards shows that no second page
        // was asked for.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return companies.getAdapter().getItemCount() >= 15;
            }
        });
        companies.scrollBy(0, 100000);
        Host.await(launcher);
        assertEquals(21, companies.getAdapter().getItemCount());
    }

    @Test
    public void aNewSearchCancelsTheNextPageStillLoading() {
        SearchActivity launcher = searchIn("Новосибирск", "кафе");
        list(launcher, "companies").scrollBy(0, 100000);
        // The page request is read from the fragment's private field mSpiceRequest right after the
        // scroll started it, so renaming that field breaks the test. There is no wait before the
        // new query, so the cancel must happen as the query is submitted.
        SpiceRequest page = ReflectionHelpers.getField(launcher.getSupportFragmentManager().findFragmentByTag("companies"), "mSpiceRequest");
        Host.submitQuery(launcher, "аптека");
        assertTrue(page.isCancelled());
    }

    @Test
    public void placeSearchShowsPlacesWithTitleAndDescription() {
        SearchActivity launcher = searchIn("Омск", "Ленина");
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        RecyclerView places = list(launcher, "places");
        assertEquals(2, places.getAdapter().getItemCount());
        assertEquals("Ленина\nУлица\n", row(places, 0));
        assertEquals("Омск, Ленина, 20\nКафе • Ленина 20\n", row(places, 1));
    }

    @Test
    public void openNowNarrowsTheCompaniesToThoseOpen() {
        SearchActivity launcher = searchIn("Новосибирск", "кафе");
        // The menu item turns on the open-now setting and searches again. The titles are read from
        // getSearchResults, not from the rows, so results that are not laid out count too.
        shadowOf(launcher).clickMenuItem(R.id.action_open_search);
        Host.await(launcher);
        assertTrue(Host.app().settings().isOpenSearch());
        String shown = "";
        for (SearchResult result : ((SearchFragment) launcher.getSupportFragmentManager().findFragmentByTag("companies")).getSearchResults()) {
            shown += result.getTitle() + "\n";
        }
        // One of the two is open at any hour, the other is not.
        assertNotEquals(shown.contains("Хинкальная"), shown.contains("Блинная"));
    }

    @Test
    public void aChosenCityFromTheCityScreenIsSearched() {
        // With no city chosen, a tap on the city view opens the city screen. The row index of the
        // city is used as both position and id. Host.back closes that screen, hands its result to
        // the launcher if the launcher asked for one, and resumes the launcher, which then
        // searches in the new city.
        SearchActivity launcher = searchIn(null, "аптека");
        launcher.findViewById(R.id.city).performClick();
        CitySelectActivity citySelect = Host.startNextActivity();
        ListView cities = (ListView) citySelect.findViewById(android.R.id.list);
        int omsk = Host.app().getProjectsManager().getCities().indexOf("Омск");
        cities.performItemClick(null, omsk, omsk);
        Host.back();
        Host.await(launcher);
        assertEquals("Омск", Host.texts(launcher.findViewById(R.id.city)).trim());
        assertEquals("Аптека Омская, аптека\nМаркса, 10\n", row(list(launcher, "companies"), 0));
    }

    @Test
    public void withNoCityASearchOffersToChooseOne() {
        // Submitting with no city shows a dialog. The idle after its positive button lets the
        // posted click work run before the next started activity is read.
        searchIn(null, "аптека");
        Dialog dialog = Host.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Чтобы искать, выберите город"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(Host.startNextActivity() instanceof CitySelectActivity);
    }

    @Test
    public void aSubmittedQueryIsOfferedBackAsARecentSuggestion() {
        searchIn("Омск", "аптека");
        // The query asks the suggestions provider with the selection " ?" and the argument "апт".
        // The test expects the earlier full query back in suggest_text_1 of the first row.
        Cursor cursor = Host.app().getContentResolver().query(Uri.parse("content://" + SuggestionsProvider.AUTHORITY
                + "/search_suggest_query"), null, " ?", new String[]{"апт"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("аптека", cursor.getString(cursor.getColumnIndex("suggest_text_1")));
    }

    @Test
    public void aboutShowsTheVersionAndItsHiddenTextsFeedbackAndDataSourceOpen() {
        // Host.app() is still called without a search, so the singletons are reset and the spice
        // service is bound before the launch.
        Host.app();
        SearchActivity launcher = Host.launch(SearchActivity.class);
        shadowOf(launcher).clickMenuItem(R.id.action_about);
        Dialog dialog = Host.latestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Версия: 1.0 (1)"));
        // The about view's extra texts stay hidden until its own icon is tapped.
        assertTrue(!dialog.findViewById(android.R.id.text1).isShown());
        // The alert's own title has an icon too: the tap goes to the one of the about view.
        ((View) dialog.findViewById(android.R.id.title).getParent()).findViewById(android.R.id.icon).performClick();
        assertTrue(dialog.findViewById(android.R.id.text1).isShown());
        assertTrue(dialog.findViewById(android.R.id.text2).isShown());

        shadowOf(launcher).clickMenuItem(R.id.action_feedback);
        // Feedback starts a chooser; the mail intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals("mailto:citygid@obtevex.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        shadowOf(launcher).clickMenuItem(R.id.action_data);
        assertEquals("http://2gis.ru", shadowOf(launcher).getNextStartedActivity().getDataString());
    }
}
