/*
 * Place search screen built on SearchFragment that fetches geo objects offline from the activity,
 * online near the saved location within a radius, or online by query within the project's name.
 * Neither online request takes the page, and the near search also ignores the query, which is why
 * query validation is relaxed in that mode. On success the listener logs an analytics event with
 * the number of places, converts each object to a row using the settings city and hands the rows
 * to addSearchResults. Unlike the company screens, it does not scroll to the new rows.
 */
package com.obtevex.citygid.ui.fragment;

import android.support.annotation.NonNull;

import com.obtevex.citygid.App;
import com.obtevex.citygid.model.PlaceSearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.request.SpicePlaceSearchRequest;
import com.obtevex.citygid.request.offline.OfflinePlaceSearchRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.data.GeoObject;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.search.GeoSearchResponse;

public class PlaceSearchFragment extends SearchFragment {

    public static PlaceSearchFragment newInstance() {
        return new PlaceSearchFragment();
    }

    @Override
    @NonNull
    protected RequestListener createSpiceRequestListener() {
        return new SpiceRequestListener();
    }

    @Override
    @NonNull
    protected SpiceRequest createSpiceRequest(String q, int page, Project project) {
        // Offline mode is checked first, then near search, then the named search.
        return App.isOffline()
                ? new OfflinePlaceSearchRequest(getActivity())
                : settings().isNearSearch()
                ? new SpicePlaceSearchRequest(settings().getLocation(), settings().getRadiusValue())
                : new SpicePlaceSearchRequest(q, project.getName());
    }

    @Override
    @NonNull
    protected SearchType getSearchType() {
        return SearchType.Place;
    }

    @Override
    protected boolean isValidQuery(String q) {
        // In near-search mode any query, even an empty one, is accepted because only the location
        // and radius are sent; otherwise the parent's rule applies.
        return settings().isNearSearch() || super.isValidQuery(q);
    }

    private final class SpiceRequestListener extends SearchSpiceRequestListener<GeoSearchResponse> {
        @Override
        public void onRequestSuccess(GeoSearchResponse geoSearchResponse) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("SearchResult");
            builder.setAction("Places");
            // The count covers every object in the response.
            builder.set("count", String.valueOf(geoSearchResponse.getObjects().size()));
            mTracker.send(builder.build());

            final List<SearchResult> searchResultList = new ArrayList<>();

            for (GeoObject geoObject : geoSearchResponse.getObjects()) {
                // The settings city is read again for each object and passed along with it to
                // build the row.
                searchResultList.add(PlaceSearchResult.fromGeoObject(geoObject, settings().getCity()));
            }
            addSearchResults(searchResultList);
            // Called after the rows are added so the parent's success handling sees them.
            super.onRequestSuccess(geoSearchResponse);
        }
    }
}
