/*
 * Places the search results passed in the intent on a map and frames the camera around them.
 * Results without coordinates are skipped. Each marker is recorded against its result so that
 * tapping its info window opens that result's screen. The map is padded to stay clear of the
 * status bar, the toolbar and any on-screen navigation bar, and this padding is recomputed when
 * the orientation changes. The map itself and the bar-height helpers are inherited from
 * BaseMapActivity.
 */
package com.obtevex.citygid.ui.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.obtevex.citygid.R;
import com.obtevex.citygid.model.SearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends BaseMapActivity {
    public static final String EXTRA_MARKERS = "com.obtevex.citygid.MAP_MARKERS";
    /**
     * The last orientation seen, used so that the padding is redone only on a real orientation
     * change.
     */
    private int orientation;

    /**
     * Links each added marker to its result so that an info-window tap can open that result.
     */
    protected Map<Marker, SearchResult> markers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection ResourceType
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The window is laid out behind the status bar, so the app bar is pushed down by the
            // status bar height.
            findViewById(R.id.appbar).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Map");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an orientation change redoes the padding; other configuration changes go straight
        // to the superclass.
        if (orientation != newConfig.orientation) {
            setupMapPadding();
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_map;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // A map-type item sets its type and then also reaches the superclass handler. Any item
            // not matched above resets the map to the normal type.
            case R.id.action_satellite:
                changeMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.action_terrain:
                changeMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.action_hybrid:
                changeMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                changeMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the inherited setup first, then adds the tap handler, padding, markers and camera
     * position.
     */
    @Override
    protected void setUpMap() {
        super.setUpMap();

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                SearchResult searchResult = markers.get(marker);
                activityHelper.openSearchResultActivity(searchResult);
            }
        });

        // Cleared first so that a repeated setup does not keep markers from an earlier map.
        markers.clear();
        setupMapPadding();
        // The display size supplies the width and height given to the bounds camera update below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Results without coordinates are dropped before any marker or bounds are built.
        List<SearchResult> allSearchResults = getIntent().getParcelableArrayListExtra(EXTRA_MARKERS);
        List<SearchResult> searchResults = new ArrayList<>();
        for (SearchResult s : allSearchResults) {
            if (s.hasCoordinates()) {
                searchResults.add(s);
            }
        }
        // A single result gets a fixed street-level zoom of 17, since bounds around one point
        // would have zero size. With no results there are no bounds, and the camera stays where
        // it is.
        if (searchResults.size() == 1) {
            SearchResult searchResult = searchResults.get(0);
            LatLng latLng = new LatLng(searchResult.getLat(), searchResult.getLon());
            addMarker(searchResult, latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        } else if (!searchResults.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (SearchResult searchResult : searchResults) {
                LatLng latLng = new LatLng(searchResult.getLat(), searchResult.getLon());
                boundsBuilder.include(latLng);
                addMarker(searchResult, latLng);
            }

            // The bounds use the full display size and a padding of half the action bar height.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), size.x, size.y, getActionBarHeight() / 2));
        }
    }

    private void addMarker(SearchResult searchResult, LatLng latLng) {
        // The title and snippet appear in the marker's info window.
        Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(searchResult.getTitle())
                        .snippet(searchResult.getDescription())
        );
        markers.put(marker, searchResult);
    }

    /**
     * Keeps the map's controls clear of the bars. For example, with an action bar of 56 and a
     * status bar of 24 on a device with an on-screen bar, portrait gives top 80, right 0 and
     * bottom 56, and landscape gives top 80, right 56 and bottom 0. With a hardware menu or back
     * key, right and bottom both stay 0.
     */
    private void setupMapPadding() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A device with neither a hardware menu key nor a back key is taken to have an on-screen
        // navigation bar.
        boolean onScreenNavBar = !(hasMenuKey || hasBackKey);
        int actionBarHeight = getActionBarHeight();
        int top = actionBarHeight + getStatusBarHeight();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int bottom = onScreenNavBar && !isLandscape ? actionBarHeight : 0;
        int right = onScreenNavBar && isLandscape ? actionBarHeight : 0;
        mMap.setPadding(0, top, right, bottom);
    }
}
