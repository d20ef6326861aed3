package com.obtevex.citygid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obtevex.citygid.ui.activity.CitySelectActivity;
import com.obtevex.citygid.ui.activity.SearchActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsFromManifestWithItsLauncher() {
        App app = Host.app();
        assertTrue(app.getProjectsManager() != null && app.settings() != null);
        SearchActivity activity = Host.launch(SearchActivity.class);
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("Выбрать город"));
    }

    @Test
    public void citySelectListsAssetCitiesAndStoresTheChosenOne() {
        App app = Host.app();
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        int omsk = app.getProjectsManager().getCities().indexOf("Омск");
        list.performItemClick(null, omsk, omsk);
        assertEquals("Омск", app.settings().getCity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void projectsAreRefreshedFromTheApiOnceAWeek() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
        final String lastUpdate = "com.obtevex.citygid.KEY_LAST_UPDATE_TIME";
        Host.launch(SearchActivity.class);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preferences.contains(lastUpdate);
            }
        });
        long updated = preferences.getLong(lastUpdate, 0);
        assertTrue(System.currentTimeMillis() - updated < 60000);
        ProjectsManager.ProjectsUpdater updater = Host.app().getProjectsManager().getProjectsUpdater();
        updater.start(Host.app());
        Host.settle();
        updater.shouldStop();
        assertEquals(updated, preferences.getLong(lastUpdate, 0));
    }

    @Test
    public void findsTheProjectOfAPointInsideItsExtentOnly() {
        ProjectsManager manager = Host.app().getProjectsManager();
        assertEquals("Томск", manager.findProjectByLatLon(new LatLng(56.48, 84.95)).getName());
        assertEquals("Новосибирск", manager.findProjectByLatLon(new LatLng(54.758, 83.107)).getName());
        assertNull(manager.findProjectByLatLon(new LatLng(59.93, 30.31)));
    }
}
