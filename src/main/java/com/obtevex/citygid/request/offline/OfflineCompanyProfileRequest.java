/*
 * Loads a company profile from the local file company.json rather than the network. It wraps an
 * anonymous request in the offline base request.
 */
package com.obtevex.citygid.request.offline;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.profile.CompanyProfileRequest;
import org.obtevex.api2gis.data.profile.CompanyProfileResponse;

public class OfflineCompanyProfileRequest extends OfflineSpiceRequest<CompanyProfileResponse> {

    private static final String ASSET_COMPANY_FILE_NAME = "company.json";

    public OfflineCompanyProfileRequest(final Context context) {
        super(new SpiceRequest<CompanyProfileResponse>(CompanyProfileResponse.class) {
            @Override
            public CompanyProfileResponse loadDataFromNetwork() throws Exception {
                // The file is opened only at run time; if opening fails, a null provider is handed
                // to CompanyProfileRequest.
                return API2GIS.loadCompanyProfile(new CompanyProfileRequest(getInputStreamProvider(context, ASSET_COMPANY_FILE_NAME)));
            }
        });
    }
}
