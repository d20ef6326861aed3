package com.obtevex.citygid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obtevex.citygid.model.AdSearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.ui.ActivityHelper;
import com.obtevex.citygid.ui.activity.BaseActivity;
import com.obtevex.citygid.ui.activity.CompanyGroupActivity;
import com.obtevex.citygid.ui.activity.MapActivity;
import com.obtevex.citygid.ui.activity.SearchActivity;
import com.obtevex.citygid.ui.activity.SearchResultActivity;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtevex.api2gis.data.Advertising;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.obtevex.citygid.LauncherTest.list;
import static com.obtevex.citygid.LauncherTest.searchIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details, branches and map screens, opened from the launcher as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private static Activity details(String city, String query, int row) {
        Activity details = Host.openRow(list(searchIn(city, query), "companies"), row);
        Host.await(details);
        return details;
    }

    private static String texts(Activity activity) {
        return Host.texts(activity.findViewById(android.R.id.list));
    }

    /** Taps the details row that shows the text. */
    private static void tap(Activity details, String text) {
        ViewGroup rows = (ViewGroup) details.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(details));
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the map screen the app asked for and lets its map arrive. */
    private static Activity openMap() {
        Activity map = Host.startNextActivity();
        Host.settle();
        return map;
    }

    private static String mapTexts(Activity activity) {
        return Host.texts(activity.findViewById(R.id.map));
    }

    @Test
    public void aCompanyShowsItsLoadedProfileWithContactsSortedByType() {
        Activity details = details("Новосибирск", "Улыбка", 0);
        String texts = texts(details);
        assertTrue(texts, texts.startsWith("Стоматологическая клиника\nИнформация\nЛечение и протезирование зубов.\nСоветская, 3\nАдрес\n"));
        int phone = texts.indexOf("бесплатно"), icq = texts.indexOf("ICQ"), facebook = texts.indexOf("Facebook");
        assertTrue(texts, phone < icq && icq < facebook && facebook < texts.indexOf("Twitter") && texts.indexOf("Twitter") < texts.indexOf("Вконтакте"));
        assertTrue(texts.contains("Пн 09:00—18:00 \nВт") && texts.contains("Вс выходной"));
        assertTrue(texts.contains("наличный расчет, Visa, American Express, Золотая Корона, оплата чеками, наложенный платеж, обычный"));
        assertTrue(texts.contains("Рубрики\nСтоматологические клиники"));
        assertEquals(1, Host.find(details.getWindow().getDecorView(), FloatingActionButton.class).size());
        assertTrue(Host.server.views.toString().contains("profile=70000020"));
    }

    @Test
    public void anAdRegistersItsViewAndShowsItsTextAndSiteLink() {
        int views = Host.server == null ? 0 : Host.server.views.size();
        Activity details = details("Новосибирск", "Зерно", 0);
        assertTrue(texts(details).startsWith("Кофейня\nКофе с собой — скидка 10%\n"));
        assertEquals(views + 2, Host.server.views.size());
        tap(details, "Сайт кофейни");
        assertEquals("http://zerno.example", nextIntent().getDataString());
    }

    @Test
    public void theScheduleLineShowsTheBreak() {
        assertTrue(texts(details("Новосибирск", "Пельменная", 0)).contains("Пн 10:00—21:00, перерыв 15:00—16:00 \n"));
    }

    @Test
    public void aPlaceShowsAddressPurposeAndTypeWithoutAProfile() {
        SearchActivity launcher = searchIn("Омск", "Ленина");
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.idle();
        int views = Host.server.views.size();
        Activity details = Host.openRow(list(launcher, "places"), 1);
        Host.await(details);
        assertEquals("644000, Омск, Ленина, 20\nАдрес\nКафе\nНазначение\nДом\nТип объекта\n", texts(details));
        assertEquals(views, Host.server.views.size());
    }

    @Test
    public void theScreenComesBackFromItsSavedStateWithoutLoadingAgain() {
        Activity details = details("Новосибирск", "Улыбка", 0);
        String shown = texts(details);
        int views = Host.server.views.size();
        Activity recreated = Host.recreate();
        Host.settle();
        assertFalse(recreated.findViewById(android.R.id.progress).isShown());
        assertEquals(shown, texts(recreated));
        assertEquals(views, Host.server.views.size());
    }

    @Test
    public void aRotationWhileTheProfileLoadsLoadsItAfterwards() {
        list(searchIn("Новосибирск", "Улыбка"), "companies").findViewHolderForAdapterPosition(0).itemView.performClick();
        final int views = Host.server.views.size();
        Intent intent = nextIntent();
        ActivityController<SearchResultActivity> loading = Robolectric.buildActivity(SearchResultActivity.class, intent).create();
        // Turned while its profile request still waits to run.
        Bundle state = new Bundle();
        loading.saveInstanceState(state).destroy();
        Activity rotated = Robolectric.buildActivity(SearchResultActivity.class, intent).setup(state).get();
        Host.await(rotated);
        assertTrue(texts(rotated), texts(rotated).contains("Лечение и протезирование зубов."));
        // The loaded profile registers its view; waited for, so no later test counts it.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.server.views.size() > views;
            }
        });
    }

    @Test
    public void contactRowsDialMailAndOpenTheSite() {
        Activity details = details("Новосибирск", "Зерно", 1);
        tap(details, "ежедневно");
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().startsWith("tel:") && dial.getDataString().endsWith("210-10-10"));
        tap(details, "hello@zerno.example");
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:hello@zerno.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        tap(details, "zerno.example\nВеб-сайт");
        assertEquals("http://zerno.example", nextIntent().getDataString());
    }

    @Test
    public void aNumberInBracketsGetsTheCountryPrefix() {
        Activity details = details("Новосибирск", "Зерно", 1);
        new ActivityHelper((BaseActivity) details).openPhoneCallIntent("(383) 123-45-67");
        assertEquals("tel:+7(383) 123-45-67", nextIntent().getDataString());
    }

    @Test
    public void theAddressOpensTheMapWithThatResult() {
        Activity details = details("Новосибирск", "Зерно", 1);
        tap(details, "Красный проспект, 25");
        Activity map = openMap();
        assertTrue(mapTexts(map), mapTexts(map).contains("camera 55.032,82.917 zoom 17.0\n● Кофейня Зерно, кофейня\n   Красный проспект, 25\n"));
    }

    @Test
    public void branchesListTheGroupAndOpenTheirMap() {
        Activity details = details("Новосибирск", "Здоровье", 0);
        tap(details, "Филиалы: 4");
        CompanyGroupActivity group = Host.startNextActivity();
        Host.await(group);
        RecyclerView companies = (RecyclerView) group.findViewById(android.R.id.list);
        assertEquals(4, companies.getAdapter().getItemCount());
        assertTrue(LauncherTest.row(companies, 3).contains("Бердск, Ленина, 2"));
        FloatingActionButton mapButton = (FloatingActionButton) group.findViewById(R.id.fab);
        assertTrue(mapButton.isShown());
        mapButton.performClick();
        Activity map = openMap();
        assertEquals(4, mapTexts(map).split("●").length - 1);
        assertTrue(mapTexts(map).contains("camera bounds 54.758,82.915 - 55.041,83.107"));
    }

    @Test
    public void theMapMarksEachResultWithCoordinatesAndOpensItsDetails() {
        SearchActivity launcher = searchIn("Новосибирск", "кофейня");
        launcher.findViewById(R.id.fab).performClick();
        Activity map = openMap();
        // Бобры has no coordinates.
        assertEquals("map normal, camera 55.032,82.917 zoom 17.0\n● Кофейня Зерно, кофейня\n   Красный проспект, 25\n", mapTexts(map));
        Host.find(map.findViewById(R.id.map), android.widget.TextView.class).get(1).performClick();
        SearchResultActivity details = Host.startNextActivity();
        assertNotNull(details);
    }

    @Test
    public void markersAreSkippedForResultsWithoutCoordinates() {
        SearchActivity launcher = searchIn("Новосибирск", "кофейня");
        // The ad, Зерно, and Бобры, which has no coordinates.
        ArrayList<SearchResult> rows = ReflectionHelpers.getField(list(launcher, "companies").getAdapter(), "mList");
        new ActivityHelper(launcher).openMapActivity(null, new ArrayList<>(rows.subList(1, 3)));
        Activity map = openMap();
        assertEquals(1, mapTexts(map).split("●").length - 1);
        // Бобры alone, from its address row: the map opens with no marker.
        tap(details("Новосибирск", "Бобры", 0), "Фрунзе, 5");
        assertEquals("map normal\n", mapTexts(openMap()));
    }

    @Test
    public void theMapTypeIsStoredAndTheNextMapOpensWithIt() {
        Activity details = details("Новосибирск", "Зерно", 1);
        tap(details, "Красный проспект, 25");
        Activity map = openMap();
        shadowOf(map).clickMenuItem(R.id.action_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Host.app().settings().getMapType());
        assertTrue(mapTexts(map).startsWith("map satellite"));
        Host.back();
        tap(details, "Красный проспект, 25");
        map = openMap();
        assertTrue(mapTexts(map).startsWith("map satellite"));
    }

    @Test
    public void theSmallMapShowsTheMarkerAndATapOpensTheMap() {
        Activity details = details("Новосибирск", "Зерно", 1);
        View marker = Host.find(details.findViewById(R.id.map), android.widget.TextView.class).get(1);
        assertEquals("● 55.032,82.917", Host.texts(marker).trim());
        marker.performClick();
        assertEquals(MapActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void aFailedAdViewRegistrationIsReported() throws Exception {
        Host.app();
        Advertising ad = new Advertising();
        ad.parse(new JSONObject("{firm_id:'70000001', hash:'unknown', title:'Кофейня Зерно, кофейня'}"));
        SearchActivity launcher = Host.launch(SearchActivity.class);
        Intent intent = new Intent(launcher, SearchResultActivity.class).putExtra(SearchResultActivity.EXTRA_SEARCH_RESULT, AdSearchResult.fromAd(ad));
        launcher.startActivity(intent);
        final int logs = Host.server.logs.size();
        Host.await(Host.startNextActivity());
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.server.logs.size() > logs;
            }
        });
        assertEquals("Error registering ad view", Host.server.logs.get(logs).get("message"));
    }
}
