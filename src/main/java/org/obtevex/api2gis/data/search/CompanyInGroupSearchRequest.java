/*
 * Paged request for the companies listed under one firm identifier. getURL puts the encoded firmID
 * and the inherited page and page size into the query path.
 */
package org.obtevex.api2gis.data.search;

import org.obtevex.api2gis.InputStreamProvider;

public class CompanyInGroupSearchRequest extends AbstractPageableRequest{

    // Firm identifier
    protected String firmID = null;

    public CompanyInGroupSearchRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    public CompanyInGroupSearchRequest () {
        // Chains to the provider constructor with a null provider.
        this(null);
    }

    public void setFirmID(String firmID){
        this.firmID = firmID;
    }

    @Override
    public String getURL() {
        return "/firmsByFilialId?firmid=" + encode(firmID) + "&page=" + getPage() + "&pagesize=" + getPageSize();
    }

}
