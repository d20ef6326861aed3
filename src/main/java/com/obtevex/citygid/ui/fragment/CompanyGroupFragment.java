/*
 * Search screen for the companies in one group, built on SearchFragment. It picks an offline or an
 * online request, reports its type as Company, and turns each response into list rows. The offline
 * request is built from the activity alone, so the query and page only reach the online request.
 * On success the listener notes the current row count, adds the new rows, scrolls to the first of
 * them and then calls the parent listener.
 */
package com.obtevex.citygid.ui.fragment;

import android.support.annotation.NonNull;

import com.obtevex.citygid.App;
import com.obtevex.citygid.model.CompanySearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.request.SpiceCompanyGroupSearchRequest;
import com.obtevex.citygid.request.offline.OfflineCompanyGroupSearchRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.data.Company;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchResponse;

public class CompanyGroupFragment extends SearchFragment {

    @Override
    @NonNull
    protected RequestListener createSpiceRequestListener() {
        return new SpiceRequestListener();
    }

    @Override
    @NonNull
    protected SpiceRequest createSpiceRequest(String q, int page, Project project) {
        // Offline mode is read from App each time a request is created, so switching it affects
        // the next page or search.
        return App.isOffline()
                ? new OfflineCompanyGroupSearchRequest(getActivity())
                : new SpiceCompanyGroupSearchRequest(q, page);
    }

    @Override
    @NonNull
    protected SearchType getSearchType() {
        return SearchType.Company;
    }

    private final class SpiceRequestListener extends SearchSpiceRequestListener<CompanyInGroupSearchResponse> {
        @Override
        public void onRequestSuccess(CompanyInGroupSearchResponse companyInGroupSearchResponse) {

            // Read before adding rows so it points at the first new one, for example with 20 rows
            // shown and 10 added the list scrolls to position 20.
            final int prevCount = getItemCount();

            final String city = settings().getCity();
            List<SearchResult> searchResultList = new ArrayList<>();
            for (Company company : companyInGroupSearchResponse.getCompanies()) {
                // The flag is true when the company's city differs from the settings city,
                // ignoring case, so "moscow" and "Moscow" count as the same city.
                searchResultList.add(CompanySearchResult.fromCompany(company, !city.equalsIgnoreCase(company.getCityName())));
            }
            addSearchResults(searchResultList);
            mRecyclerView.scrollToPosition(prevCount);
            // Called last so the parent's success handling runs after the rows are in place.
            super.onRequestSuccess(companyInGroupSearchResponse);
        }
    }
}
