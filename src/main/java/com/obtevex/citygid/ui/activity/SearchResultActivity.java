/*
 * Shows the detail screen for one search result: a collapsing toolbar title, a small preview map
 * with a marker, and a vertical list of info rows. onCreate reads the result from the saved bundle
 * or the launching intent. For results that are not places, and not restored from a complete saved
 * state, it loads the full company profile, replaces the current result with a profile-based one
 * and fills the screen again. Rows are built by a filler chosen from the result's runtime class;
 * each filler clears the list and adds rows through shared helpers that pick a row layout from
 * which texts are present. The pending profile request field doubles as the "still loading" flag
 * that is written into the saved state.
 */
package com.obtevex.citygid.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevex.citygid.App;
import com.obtevex.citygid.CustomSpiceManager;
import com.obtevex.citygid.R;
import com.obtevex.citygid.model.AdSearchResult;
import com.obtevex.citygid.model.CompanyProfileSearchResult;
import com.obtevex.citygid.model.CompanySearchResult;
import com.obtevex.citygid.model.ParcelableContactItem;
import com.obtevex.citygid.model.ParcelableDaySchedule;
import com.obtevex.citygid.model.PlaceSearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.request.SpiceCompanyProfileRequest;
import com.obtevex.citygid.request.SpiceRegisterAdViewRequest;
import com.obtevex.citygid.request.SpiceRegisterProfileViewRequest;
import com.obtevex.citygid.request.offline.OfflineCompanyProfileRequest;
import com.obtevex.citygid.service.CustomSpiceService;
import com.obtevex.citygid.ui.fragment.BaseSpiceRequestListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.obtevex.api2gis.data.CompanyProfile;
import org.obtevex.api2gis.data.ContactItem;
import org.obtevex.api2gis.data.ContactType;
import org.obtevex.api2gis.data.PaymentType;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.profile.CompanyProfileResponse;

/**
 * Fields and helpers used here but not declared, such as mMap, mTracker, activityHelper,
 * settings() and app(), come from the superclass. setUpMap is overridden to turn its map into a
 * non-interactive preview.
 */
public class SearchResultActivity extends BaseMapActivity {
    /**
     * Serves as the key both for the intent extra and for the saved-instance entry that holds the
     * parcelable result.
     */
    public static final String EXTRA_SEARCH_RESULT = "com.obtevex.citygid.SEARCH_RESULT";
    /**
     * Bundle key for a boolean that onSaveInstanceState sets to true only when no profile request
     * was pending at save time.
     */
    public static final String EXTRA_SAVED_STATE = "com.obtevex.citygid.SAVED_STATE";

    /**
     * Stays null until CompanyFiller renders the first phone contact. CompanyFiller checks for
     * null so that refills never add a second button.
     */
    private FloatingActionButton mCallFab;
    /**
     * Visible only while loading a result that has no coordinates yet (see showLoading).
     */
    private View mLocationLoadingView;
    /**
     * Shown by fill when the result has no coordinates and no marker exists yet.
     */
    private View mLocationAbsentView;
    /**
     * Container for every filler row. Each fill clears it first, so a refill replaces the rows
     * instead of appending to them.
     */
    private LinearLayout mList;
    private View mProgressBarView;

    /**
     * Starts as the result passed in and is replaced by a CompanyProfileSearchResult after a
     * successful profile load. Click listeners read this field at click time, so they always use
     * the latest result.
     */
    private SearchResult mSearchResult;
    /**
     * Set by createMarker. fill adds a marker and toggles the location-absent view only while this
     * is still null.
     */
    private Marker mMarker;
    /**
     * Looked up by exact runtime class with no superclass walk, so a class missing from this map
     * gets no rows at all. The three company-like classes share one CompanyFiller, which keeps no
     * state of its own; PlaceSearchResult has its own filler.
     */
    private final Map<Class, Filler> FILLERS = new HashMap<Class, Filler>() {{
        CompanyFiller companyFiller = new CompanyFiller();
        put(CompanySearchResult.class, companyFiller);
        put(CompanyProfileSearchResult.class, companyFiller);
        put(AdSearchResult.class, companyFiller);
        put(PlaceSearchResult.class, new PlaceFiller());
    }};

    /**
     * Shared by the profile load and the two view-registration requests. It is started in onStart
     * and asked to stop in onStop.
     */
    protected SpiceManager spiceManager = new CustomSpiceManager(CustomSpiceService.class);
    /**
     * Non-null only while a profile request is pending. onLoadingStopped clears it, onDestroy
     * cancels it, and onSaveInstanceState stores whether it is null.
     */
    private SpiceRequest mSpiceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is set as the action bar so that the up arrow reaches onOptionsItemSelected
        // as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Jelly Bean and later the window content is laid out behind the status bar. setUpMap
        // compensates with top padding on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        mProgressBarView = findViewById(android.R.id.progress);
        mLocationLoadingView = findViewById(R.id.locationLoading);
        mLocationAbsentView = findViewById(R.id.locationAbsent);
        mList = (LinearLayout) findViewById(android.R.id.list);

        // A true flag means the activity is being recreated from its own saved bundle, with the
        // loading done. The result is then read from there instead of the launching intent, and
        // no network calls are repeated.
        boolean isSavedState = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_SAVED_STATE);
        mSearchResult = isSavedState
                ? savedInstanceState.<SearchResult>getParcelable(EXTRA_SEARCH_RESULT)
                : getIntent().<SearchResult>getParcelableExtra(EXTRA_SEARCH_RESULT);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The title is cut at its last comma. For example, "Green Park, cafe" becomes "Green
        // Park", and CompanyFiller shows the tail "Cafe" as a separate row through
        // extractPostTitle.
        collapsingToolbar.setTitle(extractTitle(mSearchResult.getTitle()));

        // Place results have no profile to load, and a complete saved state needs no reload. In
        // both cases only the loading indicators are hidden.
        if (isSavedState || mSearchResult.getType() == SearchType.Place) {
            showLoading(false);
        } else {
            // The ad view was registered when the screen was first created.
            if (savedInstanceState == null) registerAdView();
            loadCompanyProfile();
        }
        // The screen is filled at once with the partial result, so rows appear before the profile
        // arrives. A successful load calls fill again with the richer result.
        fill(mSearchResult);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_SEARCH_RESULT, mSearchResult);
        // While the profile is still loading, the stored result is not complete yet, and the
        // restored screen loads it again.
        outState.putBoolean(EXTRA_SAVED_STATE, mSpiceRequest == null);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the request manager to this activity's visible lifetime. Requests executed from
        // onCreate use the same manager.
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager. onStart restarts it when the activity
        // becomes visible again.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set and a screen view is sent on every resume, including returns from
        // other screens.
        mTracker.setScreenName("SearchResult");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending profile load so that it does not finish after the activity is gone.
        if (mSpiceRequest != null) mSpiceRequest.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setUpMap() {
        super.setUpMap();

        // On Lollipop and later the map is padded by the status bar height, so its own content
        // sits below the bar that the fullscreen layout flags let content draw under.
        int paddingTop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getStatusBarHeight() : 0;
        mMap.setPadding(0, paddingTop, 0, 0);
        // The map is only a preview with gestures off. Taps reach the full map through the
        // listeners set in createMarker.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Without coordinates, the camera falls back to an area at zoom 9. A near search uses the
        // last stored location; otherwise the current project's coordinates are used. If neither
        // is available, the camera is left untouched.
        if (mSearchResult.hasCoordinates()) {
            createMarker(mSearchResult, false);
        } else {
            LatLng latLng = null;
            if (settings().isNearSearch()) {
                LatLng lastLocation = settings().getLocation();
                if (lastLocation != null) {
                    latLng = new LatLng(lastLocation.latitude, lastLocation.longitude);
                }
            } else {
                Project currentProject = app().getCurrentProject();
                if (currentProject != null && currentProject.hasCoordinates()) {
                    latLng = new LatLng(currentProject.getLat(), currentProject.getLon());
                }
            }
            if (latLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
            }
        }
    }

    /**
     * Adds the marker at zoom 17 and sends both marker taps and plain map taps to the full map
     * screen. setUpMap passes animate false for an instant jump, and fill passes true when
     * coordinates arrive later. If mMap is still null, nothing happens and mMarker stays null, so
     * a later call can still add the marker.
     */
    private void createMarker(SearchResult searchResult, boolean animate) {
        if (mMap != null) {
            LatLng latLng = new LatLng(searchResult.getLat(), mSearchResult.getLon());
            mMarker = mMap.addMarker(new MarkerOptions().position(latLng));
            if (animate) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    activityHelper.openMapActivity(getSupportFragmentManager()
                            .findFragmentById(R.id.map).getView(), mSearchResult);
                    // Returning true consumes the tap, so the map's default marker handling does
                    // not run alongside opening the full map.
                    return true;
                }
            });
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    activityHelper.openMapActivity(getSupportFragmentManager()
                            .findFragmentById(R.id.map).getView(), mSearchResult);
                }
            });
        }
    }

    private void showLoading(boolean isLoading) {
        // The locating view needs both conditions. For example, showLoading(true) on a result
        // without coordinates shows both views, the same call on a result with coordinates shows
        // only the progress bar, and showLoading(false) hides both.
        mLocationLoadingView.setVisibility(isLoading && !mSearchResult.hasCoordinates() ? View.VISIBLE : View.GONE);
        mProgressBarView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void fill(SearchResult searchResult) {
        // The marker is created at most once through this path. When a profile load supplies
        // coordinates that the first result lacked, the marker is added with an animated camera
        // move and the location-absent view is hidden.
        if (mMarker == null) {
            if (searchResult.hasCoordinates()) {
                createMarker(searchResult, true);
                mLocationAbsentView.setVisibility(View.GONE);
            } else {
                mLocationAbsentView.setVisibility(View.VISIBLE);
            }
        }

        // Exact-class lookup. A class with no filler leaves the list exactly as it was.
        Filler filler = FILLERS.get(searchResult.getClass());
        if (filler != null) {
            filler.fill(searchResult);
        }
    }

    private void registerAdView() {
        // Runs only online and only for ad-type results. A failure, or a false answer from the
        // API, is reported through App.sendException, and the screen does not change.
        if (!App.isOffline() && mSearchResult.getType() == SearchType.Ad) {
            spiceManager.execute(new SpiceRegisterAdViewRequest(mSearchResult.getHash()),
                    new RequestListener<Boolean>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            processError(spiceException);
                        }

                        @Override
                        public void onRequestSuccess(Boolean aBoolean) {
                            if (!aBoolean) {
                                processError(new Exception("Error result from API"));
                            }
                        }

                        private void processError(Exception exception) {
                            App.sendException(SearchResultActivity.this, "Error registering ad view", exception);
                        }
                    });
        }
    }

    private void registerProfileView(CompanyProfile companyProfile) {
        // Called from each successful profile load, with the registration URL taken from the
        // loaded profile itself. It is skipped offline. Errors are only reported and never shown
        // to the user.
        if (!App.isOffline()) {
            spiceManager.execute(new SpiceRegisterProfileViewRequest(companyProfile.getRegisterBCUrl()),
                    new RequestListener<Boolean>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            processError(spiceException);
                        }

                        @Override
                        public void onRequestSuccess(Boolean aBoolean) {
                            if (!aBoolean) {
                                processError(new Exception("Error result from API"));
                            }
                        }

                        private void processError(Exception exception) {
                            App.sendException(SearchResultActivity.this, "Error registering profile view", exception);
                        }
                    });
        }
    }

    /**
     * Shows the indicators, keeps the request in mSpiceRequest so it can be cancelled and saved as
     * "not complete", and runs it. The listener overrides the base listener's hooks to swap in the
     * loaded result and clear the loading state.
     */
    private void loadCompanyProfile() {
        showLoading(true);

        // The offline request is built from this context alone. The online one is built from the
        // current result's id and hash.
        mSpiceRequest = App.isOffline()
                ? new OfflineCompanyProfileRequest(this)
                : new SpiceCompanyProfileRequest(mSearchResult.getId(), mSearchResult.getHash());

        spiceManager.execute(mSpiceRequest, new BaseSpiceRequestListener<CompanyProfileResponse>(findViewById(android.R.id.list)) {
            @Override
            public void onRequestSuccess(CompanyProfileResponse response) {
                // The ad's micro comment is read from the old result before that result is
                // replaced, so the profile-based result can carry it. The cast assumes that
                // Ad-type results are AdSearchResult instances.
                String ad = SearchResultActivity.this.mSearchResult.getType() == SearchType.Ad
                        ? ((AdSearchResult) SearchResultActivity.this.mSearchResult).getMicroComment() : null;

                // On an error response or a missing profile, the partial result and its rows stay
                // as they are. The base handler still runs afterwards in every case.
                if (!response.isError() && response.getCompanyProfile() != null) {
                    SearchResultActivity.this.mSearchResult =
                            CompanyProfileSearchResult.fromCompanyProfile(response.getCompanyProfile(), ad);
                    SearchResultActivity.this.fill(SearchResultActivity.this.mSearchResult);
                    SearchResultActivity.this.registerProfileView(response.getCompanyProfile());
                }
                super.onRequestSuccess(response);
            }

            @Override
            protected void onLoadingStopped() {
                // Cleared before the indicators are hidden, so a state save after this point marks
                // the result as complete and the restored screen skips the reload.
                SearchResultActivity.this.mSpiceRequest = null;
                SearchResultActivity.this.showLoading(false);
            }

            @Override
            protected Context getContext() {
                return SearchResultActivity.this;
            }
        });
    }

    /**
     * Only a comma after the first character counts. "A, B, C" gives "A, B"; a title with no
     * comma, or whose only comma is its first character, is returned whole.
     */
    private static String extractTitle(String title) {
        int idx = title.lastIndexOf(",");
        return idx > 0 ? title.substring(0, idx) : title;
    }

    /**
     * Returns the trimmed text after the last comma with its first letter upper-cased, or null
     * whenever extractTitle returned the whole title. "Green Park, cafe" gives "Cafe", and "Green
     * Park," gives an empty string.
     */
    private static String extractPostTitle(String title) {
        int idx = title.lastIndexOf(",");
        return idx > 0 ? StringUtils.capitalize(title.substring(idx + 1).trim()) : null;
    }

    /**
     * Builds the call button in code and anchors it to the bottom right corner of the app bar
     * inside the coordinator layout. It is added hidden, and show is posted with a 100 ms delay
     * after it has been attached.
     */
    protected void createCallFab(View.OnClickListener onClickListener) {
        mCallFab = new FloatingActionButton(this);
        mCallFab.setImageResource(R.drawable.ic_phone_white);
        // Both hide and GONE are set so the button starts fully invisible; the delayed show makes
        // it visible.
        mCallFab.hide();
        mCallFab.setVisibility(View.GONE);
        mCallFab.setOnClickListener(onClickListener);
        CoordinatorLayout.LayoutParams fabLayoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fabLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.fab_margin);
        fabLayoutParams.setAnchorId(R.id.appbar);
        fabLayoutParams.anchorGravity = Gravity.RIGHT | Gravity.BOTTOM | Gravity.END;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        coordinatorLayout.addView(mCallFab, fabLayoutParams);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallFab.show();
            }
        }, 100);
    }

    /**
     * Row-building helpers shared by both fillers. Every row they create goes straight into the
     * activity's mList.
     */
    private class AbstractFiller {
        /**
         * Region code passed to the two-argument phone formatter, which exists only on Lollipop
         * and later.
         */
        private static final String DEFAULT_COUNTRY_ISO = "RU";

        protected View addItem(LayoutInflater inflater, String titleText, int iconResource, View.OnClickListener onClickListener) {
            return addItem(inflater, titleText, null, iconResource, onClickListener);
        }

        protected View addItem(LayoutInflater inflater, String titleText, int iconResource) {
            return addItem(inflater, titleText, null, iconResource, null);
        }

        protected View addItem(LayoutInflater inflater, String text1, String text2, int iconResource) {
            return addItem(inflater, text1, text2, iconResource, null);
        }

        /**
         * The row layout depends on which texts are present: an empty text2 picks the primary
         * layout, text2 alone picks the secondary one, and both texts pick the twin one. For
         * example, addItem(inflater, null, "warning", 0) yields a secondary row.
         */
        protected View addItem(LayoutInflater inflater, String text1, String text2, int iconResource, View.OnClickListener onClickListener) {
            View itemView;
            if (StringUtils.isEmpty(text2)) {
                itemView = inflater.inflate(R.layout.profile_row_primary, null);
            } else {
                if (StringUtils.isEmpty(text1)) {
                    itemView = inflater.inflate(R.layout.profile_row_secondary, null);
                } else {
                    itemView = inflater.inflate(R.layout.profile_row_twin, null);
                }
            }
            // The row is inflated without a parent and then added to mList, so mList supplies its
            // layout parameters.
            fillView(itemView, text1, text2, iconResource, onClickListener);

            mList.addView(itemView);
            return itemView;
        }

        private void fillView(View itemView, String text1, String text2, int iconResource, View.OnClickListener onClickListener) {
            TextView titleView = (TextView) itemView.findViewById(android.R.id.text1);
            // Both texts go through Html.fromHtml, which renders the font and bold tags in
            // schedule lines. A layout without one of the text views simply skips that text.
            if (titleView != null) titleView.setText(Html.fromHtml(text1));

            TextView detailsView = (TextView) itemView.findViewById(android.R.id.text2);
            if (detailsView != null) detailsView.setText(Html.fromHtml(text2));

            // Zero means no icon, and the icon view keeps its visibility from the layout.
            if (iconResource > 0) {
                ImageView iconView = (ImageView) itemView.findViewById(android.R.id.icon);
                iconView.setImageResource(iconResource);
                iconView.setVisibility(View.VISIBLE);
            }
            // Only rows with a listener are made clickable; the other rows keep the layout's
            // defaults.
            if (onClickListener != null) {
                itemView.setClickable(true);
                itemView.setOnClickListener(onClickListener);
            }
        }

        /**
         * Maps a contact type to its row icon. Phone and fax share one icon, and any type not
         * listed yields 0, which addItem treats as "no icon".
         */
        protected int getContactIconId(ContactType contactType) {
            int iconId = 0;
            switch (contactType) {
                case PHONE:
                case FAX:
                    iconId = R.drawable.ic_phone_gray;
                    break;
                case WEBSITE:
                    iconId = R.drawable.ic_web_gray;
                    break;
                case EMAIL:
                    iconId = R.drawable.ic_email_gray;
                    break;
                case SKYPE:
                    iconId = R.drawable.ic_skype;
                    break;
                case ICQ:
                    iconId = R.drawable.ic_icq;
                    break;
                case JABBER:
                    iconId = R.drawable.ic_jabber;
                    break;
                case FACEBOOK:
                    iconId = R.drawable.ic_fb;
                    break;
                case TWITTER:
                    iconId = R.drawable.ic_twitter;
                    break;
                case INSTAGRAM:
                    iconId = R.drawable.ic_ig;
                    break;
                case VKONTAKTE:
                    iconId = R.drawable.ic_vk;
                    break;
            }
            return iconId;
        }

        /**
         * Builds one HTML line: a bold day name followed by hours, coloured red or black. For
         * example, Monday with hours "9-18" and break "13-14" gives "<font
         * color='black'><b>Mon</b> 9-18, break 13-14</font> ". A null day or empty hours gives the
         * not-working text. The resource texts are concatenated as plain strings.
         */
        protected String createScheduleLine(ParcelableDaySchedule daySchedule, int dayTextId, boolean red) {
            String html = "<font color='" + (red ? "red" : "black") + "'>" +
                    "<b>" + getText(dayTextId) + "</b> ";
            if (daySchedule != null) {
                CharSequence workingHours = daySchedule.getWorkingHours();
                html += StringUtils.isEmpty(workingHours) ? getText(R.string.schedule_not_working) : workingHours;
                String breakHours = daySchedule.getBreakHours();
                if (breakHours != null)
                    html += ", " + getText(R.string.schedule_break) + " " + breakHours;
            } else {
                html += getText(R.string.schedule_not_working);
            }
            return html + "</font> ";
        }

        /**
         * Lollipop and later format with the fixed region code; older versions use the
         * single-argument formatter.
         */
        protected String formatPhoneNumber(String contactTitle) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? PhoneNumberUtils.formatNumber(contactTitle, DEFAULT_COUNTRY_ISO)
                    : PhoneNumberUtils.formatNumber(contactTitle);
        }
    }

    /**
     * Serves plain company, profile and ad results. Every result gets the heading, branch, micro
     * comment and warning rows, while the info, link, contact, schedule, payment and rubric rows
     * come only from a CompanyProfileSearchResult.
     */
    private class CompanyFiller extends AbstractFiller implements Filler {

        @Override
        public void fill(SearchResult searchResult) {
            final CompanySearchResult companySearchResult = (CompanySearchResult) searchResult;

            // Clearing first lets the refill after a profile load replace the partial rows.
            mList.removeAllViews();
            final LayoutInflater inflater = getLayoutInflater();

            final String postTitle = extractPostTitle(companySearchResult.getTitle());
            // The heading row pairs the title tail with ad text. For ads, the micro comment is
            // used, and a profile's stored ad text overrides it. For example, tail "Cafe" with an
            // ad text gives one twin row.
            String microComment = null;
            if (searchResult.getType() == SearchType.Ad && !StringUtils.isEmpty(companySearchResult.getMicroComment())) {
                microComment = companySearchResult.getMicroComment();
            }
            if (searchResult instanceof CompanyProfileSearchResult &&
                    !StringUtils.isEmpty(((CompanyProfileSearchResult) searchResult).getAd())) {
                microComment = ((CompanyProfileSearchResult) searchResult).getAd();
            }
            if (!StringUtils.isEmpty(postTitle) || !StringUtils.isEmpty(microComment)) {
                addItem(inflater, postTitle, microComment, 0);
            }

            if (searchResult instanceof CompanyProfileSearchResult) {
                final CompanyProfileSearchResult profileSearchResult = (CompanyProfileSearchResult) searchResult;

                String infoText = profileSearchResult.getArticle();
                if (!StringUtils.isEmpty(infoText)) {
                    addItem(inflater, getString(R.string.info), infoText, 0);
                }

                // The address row here sends no analytics event, unlike the address row built for
                // non-profile results.
                if (!StringUtils.isEmpty(companySearchResult.getAddress())) {
                    addItem(inflater, companySearchResult.getAddress(), getString(R.string.address), R.drawable.ic_address_gray,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activityHelper.openMapActivity(v, mSearchResult);
                                }
                            });
                }

                // The link row needs both a URL and a text; it displays the text and opens the
                // URL.
                if (!StringUtils.isEmpty(profileSearchResult.getLinkUrl()) &&
                        !StringUtils.isEmpty(profileSearchResult.getLinkText())) {
                    addItem(inflater, profileSearchResult.getLinkText(), null, R.drawable.ic_web_gray,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activityHelper.openWebLinkIntent(profileSearchResult.getLinkUrl());
                                }
                            });
                }

                List<ParcelableContactItem> contactItems = profileSearchResult.getContacts();
                // Sorts the profile's contact list in place by contact type order, so rows of one
                // type appear together and untyped contacts come last. The sort is stable, so
                // contacts of the same type keep their order.
                Collections.sort(contactItems, new ContactItemComparator());
                for (final ParcelableContactItem contactItem : contactItems) {
                    if (contactItem.getType() != null) {
                        String contactTitle = null;
                        String contactDescription = null;

                        int iconResource = getContactIconId(contactItem.getType());
                        View.OnClickListener onClickListener = null;

                        // A fresh builder per contact with the "Profile" category. The action is
                        // set only when the row is clicked.
                        final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                                .setCategory("Profile");
                        switch (contactItem.getType()) {
                            case PHONE:
                                final String phone;
                                // The title is the formatted number, and that same formatted text
                                // is what gets dialled. The description joins alias and comment
                                // with " • ", for example "Reception • 24h", and falls back to the
                                // type name when both are empty.
                                contactTitle = formatPhoneNumber(contactItem.getValue());
                                phone = contactTitle;
                                contactDescription = contactItem.getAlias();
                                if (!StringUtils.isEmpty(contactItem.getComment())) {
                                    contactDescription = StringUtils.isEmpty(contactDescription) ? contactItem.getComment() : contactDescription + " • " + contactItem.getComment();
                                }

                                if (StringUtils.isEmpty(contactDescription)) {
                                    contactDescription = contactItem.getType().getName();
                                }
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eventBuilder.setAction("Phone");
                                        mTracker.send(eventBuilder.build());
                                        activityHelper.openPhoneCallIntent(phone);
                                    }
                                };

                                // After the sort, the call button dials the first phone row
                                // rendered, and it is not replaced on later fills.
                                if (mCallFab == null)
                                    createCallFab(onClickListener);
                                break;
                            case FAX:
                            case SKYPE:
                            case ICQ:
                            case JABBER:
                                // Only fax numbers are formatted; Skype, ICQ and Jabber values are
                                // shown as given. The description starts from the type name, with
                                // the comment appended after " • ".
                                contactTitle = contactItem.getValue();
                                if (contactItem.getType() == ContactType.FAX)
                                    contactTitle = formatPhoneNumber(contactTitle);
                                contactDescription = contactItem.getType().getName();
                                if (!StringUtils.isEmpty(contactItem.getComment())) {
                                    contactDescription += StringUtils.isEmpty(contactDescription) ? contactItem.getComment() : " • " + contactItem.getComment();
                                }
                                break;
                            case WEBSITE:
                                // The title prefers the alias, but a click always opens the raw
                                // value. The comment replaces the type name as the description
                                // when it is present.
                                contactTitle = contactItem.getAlias();
                                if (StringUtils.isEmpty(contactTitle))
                                    contactTitle = contactItem.getValue();
                                contactDescription = contactItem.getComment();
                                if (StringUtils.isEmpty(contactDescription)) {
                                    contactDescription = contactItem.getType().getName();
                                }
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eventBuilder.setAction("Web");
                                        mTracker.send(eventBuilder.build());
                                        activityHelper.openWebLinkIntent(contactItem.getValue());
                                    }
                                };
                                break;
                            case EMAIL:
                                final String value;
                                // The displayed address and the one handed to the mail intent are
                                // the same value. The description is the alias, or the type name
                                // when there is none, followed by any comment.
                                contactTitle = value = contactItem.getValue();
                                contactDescription = contactItem.getAlias();
                                if (StringUtils.isEmpty(contactDescription))
                                    contactDescription = contactItem.getType().getName();
                                if (!StringUtils.isEmpty(contactItem.getComment())) {
                                    contactDescription += StringUtils.isEmpty(contactDescription) ? contactItem.getComment() : " • " + contactItem.getComment();
                                }
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eventBuilder.setAction("Email");
                                        mTracker.send(eventBuilder.build());
                                        activityHelper.openSendEmailIntent(value);
                                    }
                                };
                                break;
                            case FACEBOOK:
                            case TWITTER:
                            case VKONTAKTE:
                                // Only the last path segment is shown. For example, a value ending
                                // in "/citycafe" displays "citycafe". A slash at index 0 is left
                                // in place.
                                contactTitle = contactItem.getAlias();
                                if (StringUtils.isEmpty(contactTitle))
                                    contactTitle = contactItem.getValue();
                                if (!StringUtils.isEmpty(contactTitle)) {
                                    int idx = contactTitle.lastIndexOf("/");
                                    if (idx > 0)
                                        contactTitle = contactTitle.substring(idx + 1);
                                }
                                contactDescription = contactItem.getType().getName();
                                if (!StringUtils.isEmpty(contactItem.getComment())) {
                                    contactDescription += StringUtils.isEmpty(contactDescription) ? contactItem.getComment() : " • " + contactItem.getComment();
                                }
                                onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eventBuilder.setAction("Social");
                                        // The analytics event carries the enum name of the social
                                        // type as an extra field.
                                        eventBuilder.set("socialType", contactItem.getType().toString());
                                        mTracker.send(eventBuilder.build());
                                        activityHelper.openWebLinkIntent(contactItem.getValue());
                                    }
                                };
                                break;
                        }
                        // A contact is skipped when both texts are empty. That includes every type
                        // that has no branch in the switch above, since its texts stay null.
                        if (!StringUtils.isEmpty(contactTitle) || !StringUtils.isEmpty(contactDescription))
                            addItem(inflater, contactTitle, contactDescription, iconResource, onClickListener);
                    }
                }

                final List<ParcelableDaySchedule> schedules = profileSearchResult.getSchedules();
                // Entries 0 to 6 are read as Monday to Sunday. Any extra entries are ignored, and
                // fewer than seven means no schedule row.
                if (schedules != null && schedules.size() >= 7) {
                    String scheduleText = "";

                    scheduleText += createScheduleLine(schedules.get(0), R.string.schedule_mon, false) + "<br>";
                    scheduleText += createScheduleLine(schedules.get(1), R.string.schedule_tue, false) + "<br>";
                    scheduleText += createScheduleLine(schedules.get(2), R.string.schedule_wed, false) + "<br>";
                    scheduleText += createScheduleLine(schedules.get(3), R.string.schedule_thu, false) + "<br>";
                    scheduleText += createScheduleLine(schedules.get(4), R.string.schedule_fri, false) + "<br>";
                    // Saturday and Sunday are drawn in red and the weekdays in black.
                    scheduleText += createScheduleLine(schedules.get(5), R.string.schedule_sat, true) + "<br>";
                    scheduleText += createScheduleLine(schedules.get(6), R.string.schedule_sun, true);

                    // The schedule comment follows the week after a blank line.
                    if (!StringUtils.isEmpty(profileSearchResult.getScheduleComment())) {
                        scheduleText += "<br><br>";
                        scheduleText += profileSearchResult.getScheduleComment();
                    }

                    // The schedule text is switched to a monospace face at 12 sp after the row is
                    // added.
                    View scheduleView = addItem(inflater, getString(R.string.schedule), scheduleText, R.drawable.ic_schedule_gray);
                    TextView scheduleTextView = (TextView) scheduleView.findViewById(android.R.id.text2);
                    scheduleTextView.setTypeface(Typeface.MONOSPACE);
                    scheduleTextView.setTextSize(12f);
                }

                final List<PaymentType> paymentTypes = profileSearchResult.getPaymentTypes();
                // Null entries are skipped while joining; for example, two named types give "Cash,
                // Card". If every entry is null, the text is empty and addItem falls back to the
                // primary layout with only the title.
                if (paymentTypes.size() > 0) {
                    StringBuilder paymentTypeString = new StringBuilder("");
                    for (PaymentType paymentType : paymentTypes) {
                        if (paymentType != null) {
                            if (paymentTypeString.length() > 0) {
                                paymentTypeString.append(", ");
                            }
                            paymentTypeString.append(paymentType.getName());
                        }
                    }
                    addItem(inflater, getString(R.string.payment_types), paymentTypeString.toString(), R.drawable.ic_payment_gray);
                }

                List<String> rubrics = profileSearchResult.getRubrics();
                // Rubric names are joined with ", " in list order into a single row.
                if (rubrics.size() > 0) {
                    StringBuilder rubricString = new StringBuilder("");
                    for (String rubric : rubrics) {
                        if (rubricString.length() > 0) {
                            rubricString.append(", ");
                        }
                        rubricString.append(rubric);
                    }
                    addItem(inflater, getString(R.string.rubrics), rubricString.toString(), R.drawable.ic_rubrics_gray);
                }
            } else {
                // Without a profile, only an address row is added here, and its click also sends
                // an "Address" analytics event.
                if (!StringUtils.isEmpty(companySearchResult.getAddress())) {
                    addItem(inflater, companySearchResult.getAddress(), getString(R.string.address),
                            R.drawable.ic_address_gray, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                                            .setCategory("Profile");
                                    eventBuilder.setAction("Address");
                                    mTracker.send(eventBuilder.build());
                                    activityHelper.openMapActivity(v, mSearchResult);
                                }
                            });
                }
            }

            // The branch row appears only when the group has more than one member. For example, a
            // count of 3 gives "<branch offices>: 3", and a click opens the group by its id.
            if (companySearchResult.getGroupCount() > 1) {
                addItem(inflater, getString(R.string.branch_offices) + ": " + companySearchResult.getGroupCount(),
                        null, R.drawable.ic_branch_offices, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                                        .setCategory("Profile");
                                eventBuilder.setAction("Branches");
                                mTracker.send(eventBuilder.build());
                                activityHelper.openCompanyGroupActivity(v, companySearchResult.getGroupId());
                            }
                        });
            }

            // A non-ad micro comment goes at the end as a secondary row. For ads, the micro
            // comment was already used in the heading row.
            if (searchResult.getType() != SearchType.Ad &&
                    !StringUtils.isEmpty(companySearchResult.getMicroComment())) {
                addItem(inflater, null, companySearchResult.getMicroComment(), 0);
            }

            // Any warning text is always added last, as a secondary row with no icon.
            if (!StringUtils.isEmpty(companySearchResult.getFasWarning())) {
                addItem(inflater, null, companySearchResult.getFasWarning(), 0);
            }
        }
    }

    /**
     * Builds up to three rows for a place: address, purpose and geo type, each only when present.
     * The address row opens the full map.
     */
    private class PlaceFiller extends AbstractFiller implements Filler {
        @Override
        public void fill(SearchResult searchResult) {
            final PlaceSearchResult placeSearchResult = (PlaceSearchResult) searchResult;

            mList.removeAllViews();
            final LayoutInflater inflater = getLayoutInflater();

            String address = placeSearchResult.getAddress();
            if (!StringUtils.isEmpty(address)) {
                addItem(inflater, address, getString(R.string.address), R.drawable.ic_address_gray,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activityHelper.openMapActivity(v, mSearchResult);
                            }
                        });
            }

            if (!StringUtils.isEmpty(placeSearchResult.getPurpose())) {
                addItem(inflater, placeSearchResult.getPurpose(), getString(R.string.purpose), R.drawable.ic_rubrics_gray);
            }

            if (placeSearchResult.getGeoType() != null) {
                addItem(inflater, placeSearchResult.getGeoType().getName(), getString(R.string.geo_type), R.drawable.ic_web_gray);
            }
        }
    }

    /**
     * Each implementation clears mList and rebuilds it from the given result.
     */
    interface Filler {
        void fill(SearchResult searchResult);
    }

    /**
     * Orders contacts by the declaration order of their ContactType. For example, ordinals 0 and 2
     * compare as -2, so the first contact comes first.
     */
    private class ContactItemComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem lhs, ContactItem rhs) {
            // Contacts without a type go last; they are skipped when the rows are added.
            return ordinal(lhs) - ordinal(rhs);
        }

        private int ordinal(ContactItem contactItem) {
            // Untyped contacts get values().length, one past the largest ordinal, so they sort
            // after every typed contact. Both operands stay between zero and that count, so the
            // subtraction in compare cannot overflow.
            return contactItem.getType() != null ? contactItem.getType().ordinal() : ContactType.values().length;
        }
    }
}
