/*
 * Gathers the dialogs, screen launches, system intents and snackbars that the activities open, all
 * bound to the one BaseActivity given at construction. Dialog choices write straight to the
 * application's Settings and report back through OkListener. Screen launches add a shared-element
 * transition on API 16 and up when a start view is given, and do a plain start otherwise. City
 * selection is started for a result under CITY_SELECT_REQUEST_CODE, so its answer returns to the
 * owning activity with that code.
 */
package com.obtevex.citygid.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obtevex.citygid.App;
import com.obtevex.citygid.PermissionManager;
import com.obtevex.citygid.R;
import com.obtevex.citygid.Settings;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.ui.activity.BaseActivity;
import com.obtevex.citygid.ui.activity.CitySelectActivity;
import com.obtevex.citygid.ui.activity.CompanyGroupActivity;
import com.obtevex.citygid.ui.activity.MapActivity;
import com.obtevex.citygid.ui.activity.SearchResultActivity;

import java.util.ArrayList;

public class ActivityHelper {
    /**
     * Every dialog, string lookup, settings access and launch in this helper goes through this
     * activity.
     */
    private final BaseActivity activity;
    /**
     * Passed with each CitySelectActivity launch; the owning activity receives it again when that
     * screen returns a result.
     */
    public static final int CITY_SELECT_REQUEST_CODE = 1;
    /**
     * Kept across calls so that repeated detections reuse one dialog instead of stacking several.
     */
    private AlertDialog confirmNewCityDialog;

    public ActivityHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the radius choices with the stored index preselected. Each tap saves its index at
     * once, so a choice is kept even if the dialog is dismissed without OK. OK only notifies the
     * listener, which may be null.
     */
    public void openSelectRadiusDialog(final OkListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.radius)
                .setSingleChoiceItems(R.array.pref_radius_titles, settings().getRadiusIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings().setRadiusIndex(which);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onOk();
                        }
                        dialog.cancel();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog is built on the first call and then kept, and later calls only replace its
     * message. Its Yes button therefore keeps calling the listener given on that first call. While
     * the dialog is on screen, further calls do nothing, so only one prompt shows at a time.
     */
    public void openConfirmNewCityDialog(final String city, final OkListener listener) {
        if (confirmNewCityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.new_city_detected)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (listener != null) {
                                        listener.onOk();
                                    }
                                    dialog.cancel();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            confirmNewCityDialog = builder.create();
        }

        if (!confirmNewCityDialog.isShowing()) {
            // The city name is wrapped in bold tags before it is formatted into the resource
            // string, and Html.fromHtml turns the result into styled text for the message.
            CharSequence message = Html.fromHtml(activity.getString(R.string.new_city_confirm, "<b>" + city + "</b>"));
            confirmNewCityDialog.setMessage(message);
            confirmNewCityDialog.show();
        }
    }

    public void openAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with no parent because the dialog supplies its own container through setView.
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
        builder.setView(view)
                .setTitle(R.string.about)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();

        // Joins the label, version name and version code as "label: name (code)".
        String version = getString(R.string.about_version) + ": " + App.getAppVersionName(activity) + " (" + App.getAppVersionCode(activity) + ")";
        ((TextView) view.findViewById(android.R.id.title)).setText(version);
        // Tapping the icon reveals three views, looked up through the dialog rather than the
        // inflated view. requestLayout lets the dialog grow to fit the newly visible content.
        view.findViewById(android.R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
                dialog.findViewById(android.R.id.text2).setVisibility(View.VISIBLE);
                dialog.findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                view.requestLayout();
            }
        });

        dialog.show();
    }

    /**
     * startView is passed on to openCitySelectActivity as the transition's shared element; null
     * gives a plain launch.
     */
    public void openProjectNotAvailableDialog(final TextView startView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_search_unavailable)
                .setMessage(R.string.search_project_unavailable)
                .setPositiveButton(R.string.button_select_city, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openCitySelectActivity(startView);
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void openSearchNotAvailableDialog(final TextView startView, final PermissionManager permissionManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Read once, so the message and whether the select-city button appears agree even if the
        // setting changes while the dialog is open.
        final boolean nearSearch = settings().isNearSearch();
        builder.setTitle(R.string.title_search_unavailable)
                .setMessage(nearSearch ? R.string.search_unavailable_near : R.string.search_unavailable_city)
                .setNeutralButton(R.string.button_enable_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // permissionManager is called without a null check, so callers pass a real
                        // one.
                        permissionManager.requestPermission();
                        dialog.cancel();
                    }
                });

        // Select city is offered only for city-wide search. Near search depends on location alone,
        // so in that mode only the enable-location button remains.
        if (!nearSearch) {
            builder.setPositiveButton(R.string.button_select_city, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    openCitySelectActivity(startView);
                    dialog.cancel();
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes the group id as the extra that CompanyGroupActivity reads. On API 16 and up,
     * startView becomes the shared element under the transition name from resources.
     */
    public void openCompanyGroupActivity(View startView, String companyGroupId) {
        Intent intent = new Intent(activity, CompanyGroupActivity.class);
        intent.putExtra(CompanyGroupActivity.EXTRA_COMPANY_GROUP_ID, companyGroupId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String transitionName = getString(R.string.transition_company_group_activity);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, startView, transitionName);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public void openCitySelectActivity(TextView startView) {
        // Before the transition the start view is hidden and its text cleared, so the shared
        // element animates without its old text. Nothing in this method makes the view visible
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && startView != null) {
            startView.setVisibility(View.INVISIBLE);
            startView.setText("");
            String transitionName = getString(R.string.transition_city_activity);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, startView, transitionName);
            activity.startActivityForResult(new Intent(activity, CitySelectActivity.class), CITY_SELECT_REQUEST_CODE, options.toBundle());
        } else {
            activity.startActivityForResult(new Intent(activity, CitySelectActivity.class), CITY_SELECT_REQUEST_CODE);
        }
    }

    /**
     * Wraps one result in a list so that MapActivity always receives the list extra.
     */
    public void openMapActivity(View startView, SearchResult searchResult) {
        ArrayList<SearchResult> searchResults = new ArrayList<>();
        searchResults.add(searchResult);
        openMapActivity(startView, searchResults);
    }

    public void openMapActivity(View startView, ArrayList<SearchResult> searchResults) {
        Intent intent = new Intent(activity, MapActivity.class);
        // Results travel as Parcelables. MapActivity later drops any that have no coordinates.
        intent.putParcelableArrayListExtra(MapActivity.EXTRA_MARKERS, searchResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && startView != null) {
            String transitionName = getString(R.string.transition_map_activity);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, startView, transitionName);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public void openSearchResultActivity(SearchResult searchResult) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra(SearchResultActivity.EXTRA_SEARCH_RESULT, searchResult);
        activity.startActivity(intent);
    }

    /**
     * ACTION_VIEW on the URL from resources lets the system choose the app that handles the link.
     */
    public void openDataIntent() {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_2gis_link)));
        startActivity(linkIntent);
    }

    public void openFeedbackIntent() {
        openSendEmailIntent(getString(R.string.about_email));
    }

    public void openPhoneCallIntent(String phone) {
        // A number starting with "(" gets "+7" in front, so "(123) 456" dials "tel:+7(123) 456".
        // Any other number is used as given. ACTION_DIAL only opens the dialer, so no call
        // permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone.startsWith("(") ? "+7" : "") + phone));
        startActivity(callIntent);
    }

    public void openSendEmailIntent(String email) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:" + email));
        // A chooser lets the user pick the mail app, and the mailto data limits the list to apps
        // that handle that scheme.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email_caption)));
    }

    public void openWebLinkIntent(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * The retry action runs the caller's listener, and the snackbar is anchored through the given
     * view.
     */
    public void openSearchUnavailableSnackbar(View view, View.OnClickListener listener) {
        Snackbar.make(view, R.string.search_unavailable, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, listener)
                .show();
    }

    public void openSearchNotAccurateSnackbar(View view) {
        Snackbar.make(view, R.string.search_not_accurate, Snackbar.LENGTH_LONG)
                .setAction(R.string.button_enable_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system location settings screen instead of asking for the app
                        // permission.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    private void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    private String getString(@StringRes int resId) {
        return activity.getString(resId);
    }

    /**
     * Settings come from the App instance, so every helper reads and writes the same stored
     * values.
     */
    private Settings settings() {
        return ((App)(activity.getApplication())).settings();
    }

    /**
     * Called only from the positive button of the radius dialog and the new-city dialog.
     */
    public interface OkListener {
        void onOk();
    }
}
