/*
 * Reports one profile view for the given URL to API2GIS and gives back the Boolean it returns as
 * the request result.
 */
package com.obtevex.citygid.request;

import org.obtevex.api2gis.API2GIS;

public class SpiceRegisterProfileViewRequest extends CustomSpiceRequest<Boolean> {

    private final String url;

    public SpiceRegisterProfileViewRequest(String url){
        super(Boolean.class);
        this.url = url;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        return API2GIS.registerProfileView(url);
    }

}
