package com.obtevex.citygid.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;

import com.obtevex.citygid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Screen with a map fragment (id map) in its layout. The map arrives after onCreate; setUpMap runs
 * once it is there, so subclasses must not touch mMap before.
 */
public abstract class BaseMapActivity extends BaseActivity implements OnMapReadyCallback {
    protected GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    protected abstract int getLayoutResID();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    /**
     * Applies the map type stored in settings.
     */
    protected void setUpMap() {
        mMap.setMapType(settings().getMapType());
    }

    protected void changeMapType(int mapType) {
        settings().setMapType(mapType);
        if (mMap != null) {
            mMap.setMapType(mapType);
        }
    }

    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }
}
