/*
 * Loads one company's profile through API2GIS on a RoboSpice worker thread, using the ID and hash
 * fixed when the request is built.
 */
package com.obtevex.citygid.request;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.profile.CompanyProfileRequest;
import org.obtevex.api2gis.data.profile.CompanyProfileResponse;

public class SpiceCompanyProfileRequest extends CustomSpiceRequest<CompanyProfileResponse> {

    private final CompanyProfileRequest request;

    public SpiceCompanyProfileRequest(String id, String hash){
        super(CompanyProfileResponse.class);
        this.request = new CompanyProfileRequest();
        this.request.setId(id);
        this.request.setHash(hash);
    }

    @Override
    public CompanyProfileResponse loadDataFromNetwork() throws Exception {
        return API2GIS.loadCompanyProfile(request);
    }

}
