/*
 * Company search screen built on SearchFragment, with three ways to fetch results: offline from
 * the activity, online near the saved location within a radius, or online by the project's name.
 * Both online forms pass the query, the open-now setting, the project's time zone and the page.
 * The listener logs an analytics event with the number of companies, builds rows with
 * advertisements first and companies after, adds them, scrolls to the first new row and calls the
 * parent listener. Row descriptions gain a branch office count when a company has more than one
 * branch.
 */
package com.obtevex.citygid.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevex.citygid.App;
import com.obtevex.citygid.R;
import com.obtevex.citygid.model.AdSearchResult;
import com.obtevex.citygid.model.CompanySearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.request.SpiceCompanySearchRequest;
import com.obtevex.citygid.request.offline.OfflineCompanySearchRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.data.Advertising;
import org.obtevex.api2gis.data.Company;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.search.CompanySearchResponse;

public class CompanySearchFragment extends SearchFragment {

    /**
     * Creates the fragment with no arguments; every setting comes from settings() when a request
     * is built.
     */
    public static CompanySearchFragment newInstance() {
        return new CompanySearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @NonNull
    protected SearchType getSearchType() {
        return SearchType.Company;
    }

    @Override
    @NonNull
    protected SpiceRequest createSpiceRequest(String q, int page, Project project) {
        // Offline mode takes priority over near search, and near search takes priority over the
        // project-name search.
        return App.isOffline()
                ? new OfflineCompanySearchRequest(getActivity())
                : settings().isNearSearch()
                ? new SpiceCompanySearchRequest(q, settings().getLocation(), settings().getRadiusValue(), settings().isOpenSearch(), project.getTimeZone(), page)
                : new SpiceCompanySearchRequest(q, project.getName(), settings().isOpenSearch(), project.getTimeZone(), page);
    }

    @Override
    @NonNull
    protected RequestListener createSpiceRequestListener() {
        return new SpiceRequestListener();
    }

    /**
     * Adds to the parent's description only for company rows.
     */
    @Override
    protected String createDescription(SearchResult searchResult) {
        String description = super.createDescription(searchResult);

        if (searchResult instanceof CompanySearchResult) {
            int groupCount = ((CompanySearchResult) searchResult).getGroupCount();
            // A count of 1 leaves the text unchanged, while 3 appends " • " followed by the
            // branch_offices string, ": 3".
            if (groupCount > 1) {
                description += " • " + getString(R.string.branch_offices) + ": " + groupCount;
            }
        }
        return description;
    }

    private final class SpiceRequestListener extends SearchSpiceRequestListener<CompanySearchResponse> {
        @Override
        public void onRequestSuccess(CompanySearchResponse companySearchResponse) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("SearchResult");
            builder.setAction("Companies");
            // The count covers companies only, so advertisements are left out of the logged
            // number.
            builder.set("count", String.valueOf(companySearchResponse.getCompanies().size()));
            mTracker.send(builder.build());

            // Taken before the new rows are added so the scroll below lands on the first of them.
            final int prevCount = getItemCount();

            final List<SearchResult> searchResultList = new ArrayList<>();

            //Adding ads
            for (Advertising advertising : companySearchResponse.getAdvertisings()) {
                // Advertisements go before the companies within each batch, so on later pages they
                // follow the rows already shown.
                searchResultList.add(AdSearchResult.fromAd(advertising));
            }

            //Adding companies
            final String city = settings().getCity();
            for (Company company : companySearchResponse.getCompanies()) {
                // Marks companies whose city differs from the settings city, ignoring case.
                searchResultList.add(CompanySearchResult.fromCompany(company, !city.equalsIgnoreCase(company.getCityName())));
            }
            addSearchResults(searchResultList);
            mRecyclerView.scrollToPosition(prevCount);
            // Called after the rows are added so the parent's success handling sees them.
            super.onRequestSuccess(companySearchResponse);
        }
    }
}
