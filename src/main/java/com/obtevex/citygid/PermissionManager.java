package com.obtevex.citygid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.obtevex.citygid.ui.ActivityHelper;
import com.obtevex.citygid.ui.activity.BaseActivity;

/**
 * Handles the location permission request for one activity and stores the outcome in settings.
 */
public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {

	private final BaseActivity activity;
	private final ActivityHelper activityHelper;
	private final Settings settings;
	
	public PermissionManager(BaseActivity activity, ActivityHelper activityHelper, Settings settings) {
		this.activity = activity;
		this.activityHelper = activityHelper;
		this.settings = settings;
	}
	
	/**
	 * Either permission is enough here, although requestPermission asks only for fine location.
	 */
	public static boolean isPermissionGranted(Context context) {
		// Whether either the fine or the coarse location permission is already granted.
		return ActivityCompat.checkSelfPermission(context,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public boolean isPermissionGranted() {
		return isPermissionGranted(activity);
	}
	

	/**
	 * Requests the fine location permission, or opens the explanation dialog
	 * first if a rationale should be shown to the user.
	 */
	public void askPermission() {
		// When a rationale is due, the dialog is shown first and gets this manager to carry on the
		// request.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			activityHelper.openSearchNotAvailableDialog(null, this);
		} else {
			requestPermission();
		}
	}
	
	public void requestPermission() {
		ActivityCompat.requestPermissions(activity,
				new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
				App.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
	}
	

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Only results for this request code are handled; any others are ignored.
			case App.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					settings.setLocationForbidden(false);
					activity.requestLocation(false);
				} else {
					// permission denied
					settings.setLocationForbidden(true);
				}
				return;
			}
		}
	}
	
}
