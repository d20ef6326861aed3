/*
 * Runs a paged search for companies in one group through API2GIS as a RoboSpice request. The
 * constructor fills the search object once, and the worker thread later passes it to API2GIS.
 */
package com.obtevex.citygid.request;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchRequest;
import org.obtevex.api2gis.data.search.CompanyInGroupSearchResponse;

public class SpiceCompanyGroupSearchRequest extends CustomSpiceRequest<CompanyInGroupSearchResponse> {

    private final CompanyInGroupSearchRequest request;

    /**
     * groupId goes into the firm ID field; unlike the company search, any page value is set as
     * given.
     */
    public SpiceCompanyGroupSearchRequest(String groupId, int page){
        super(CompanyInGroupSearchResponse.class);
        this.request = new CompanyInGroupSearchRequest();
        this.request.setFirmID(groupId);
        this.request.setPage(page);
    }

    @Override
    public CompanyInGroupSearchResponse loadDataFromNetwork() throws Exception {
        return API2GIS.searchCompanyInGroup(request);
    }

}
