/*
 * Reports one ad view, identified by its hash, to API2GIS and gives back the Boolean it returns.
 */
package com.obtevex.citygid.request;

import org.obtevex.api2gis.API2GIS;

public class SpiceRegisterAdViewRequest extends CustomSpiceRequest<Boolean> {

    private final String hash;

    public SpiceRegisterAdViewRequest(String hash){
        super(Boolean.class);
        this.hash = hash;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        return API2GIS.registerAdView(hash);
    }

}
