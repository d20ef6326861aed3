/*
 * Searches geographic places through API2GIS, either by free text or around a map point.
 */
package com.obtevex.citygid.request;

import com.google.android.gms.maps.model.LatLng;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.GeoSearchRequest;
import org.obtevex.api2gis.data.search.GeoSearchResponse;

public class SpicePlaceSearchRequest extends CustomSpiceRequest<GeoSearchResponse> {

    private final GeoSearchRequest request;

    public SpicePlaceSearchRequest(String place, String throughout) {
        super(GeoSearchResponse.class);
        this.request = new GeoSearchRequest();
        // The throughout text goes first, so place "Main St" with throughout "Springfield" becomes
        // the query "Springfield Main St".
        this.request.setWhat(throughout + " " + place);
    }


    public SpicePlaceSearchRequest(LatLng point, int radius) {
        super(GeoSearchResponse.class);
        this.request = new GeoSearchRequest();
        this.request.setPoint(point.latitude, point.longitude);
        // The radius is capped at 250; for example, 1000 becomes 250 while 100 stays 100.
        this.request.setRadius(radius > 250 ? 250 : radius);
    }

    @Override
    public GeoSearchResponse loadDataFromNetwork() throws Exception {
        return API2GIS.searchGeo(request);
    }

}
