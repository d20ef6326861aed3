/*
 * Base for the app's activities. In onCreate it builds the ActivityHelper, a PermissionManager
 * that uses that helper, and the analytics tracker, so subclasses call super.onCreate before
 * touching these fields. Permission results are forwarded to the manager, and requestLocation
 * either asks for permission or starts a location request.
 */
package com.obtevex.citygid.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.obtevex.citygid.App;
import com.obtevex.citygid.PermissionManager;
import com.obtevex.citygid.Settings;
import com.obtevex.citygid.service.LocationService;
import com.obtevex.citygid.ui.ActivityHelper;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseActivity extends AppCompatActivity {
    protected ActivityHelper activityHelper;
    protected PermissionManager permissionManager;
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHelper = new ActivityHelper(this);
        // Created after the helper because the manager is given it.
        permissionManager = new PermissionManager(this, activityHelper, settings());
        mTracker = app().getDefaultTracker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestLocation(boolean forced) {
        // Asks for permission only when it is missing and the call is forced. Otherwise the
        // location service is called, even without permission, and is told whether near search is
        // on.
        if (!permissionManager.isPermissionGranted() && forced) {
            permissionManager.askPermission();
        } else {
            LocationService.requestLocation(this, settings().isNearSearch());
        }
    }

    protected App app() {
        return (App)getApplication();
    }

    protected Settings settings() {
        return app().settings();
    }
}
