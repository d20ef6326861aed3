/*
 * Answers a company-in-group search from the local file company_group.json rather than the
 * network. It wraps an anonymous RoboSpice request in the offline base request, which marks it
 * offline.
 */
package com.obtevex.citygid.request.offline;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchRequest;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchResponse;

public class OfflineCompanyGroupSearchRequest extends OfflineSpiceRequest<CompanyInGroupSearchResponse> {

    private static final String ASSET_COMPANY_GROUP_FILE_NAME = "company_group.json";

    public OfflineCompanyGroupSearchRequest(final Context context) {
        super(new SpiceRequest<CompanyInGroupSearchResponse>(CompanyInGroupSearchResponse.class) {
            @Override
            public CompanyInGroupSearchResponse loadDataFromNetwork() throws Exception {
                // The stream provider is opened only when the request runs; if opening fails, the
                // helper returns null and that null is passed straight to the request.
                return API2GIS.searchCompanyInGroup(new CompanyInGroupSearchRequest(getInputStreamProvider(context, ASSET_COMPANY_GROUP_FILE_NAME)));
            }
        });
    }
}
