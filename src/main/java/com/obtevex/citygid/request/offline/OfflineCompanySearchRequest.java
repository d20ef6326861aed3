/*
 * Answers a company search from the local file companies.json rather than the network. It wraps an
 * anonymous request in the offline base request.
 */
package com.obtevex.citygid.request.offline;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.CompanySearchRequest;
import org.obtevex.api2gis.data.search.CompanySearchResponse;

public class OfflineCompanySearchRequest extends OfflineSpiceRequest<CompanySearchResponse> {

    private static final String ASSET_COMPANIES_FILE_NAME = "companies.json";

    public OfflineCompanySearchRequest(final Context context) {
        super(new SpiceRequest<CompanySearchResponse>(CompanySearchResponse.class) {
            @Override
            public CompanySearchResponse loadDataFromNetwork() throws Exception {
                // The file is opened only when the request runs; if opening fails,
                // CompanySearchRequest receives a null provider.
                return API2GIS.searchCompany(new CompanySearchRequest(getInputStreamProvider(context, ASSET_COMPANIES_FILE_NAME)));
            }
        });
    }
}
