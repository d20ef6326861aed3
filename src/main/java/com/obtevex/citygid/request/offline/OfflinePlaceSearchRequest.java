/*
 * Answers a place search from the local file places.json, wrapped as an offline cached request,
 * instead of calling the network.
 */
package com.obtevex.citygid.request.offline;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.GeoSearchRequest;
import org.obtevex.api2gis.data.search.GeoSearchResponse;

public class OfflinePlaceSearchRequest extends OfflineSpiceRequest<GeoSearchResponse> {

    private static final String ASSET_PLACES_FILE_NAME = "places.json";

    public OfflinePlaceSearchRequest(final Context context) {
        super(new SpiceRequest<GeoSearchResponse>(GeoSearchResponse.class) {
            @Override
            public GeoSearchResponse loadDataFromNetwork() throws Exception {
                // Opened lazily at run time; if opening fails, a null provider reaches
                // GeoSearchRequest.
                return API2GIS.searchGeo(new GeoSearchRequest(getInputStreamProvider(context, ASSET_PLACES_FILE_NAME)));
            }
        });
    }

}
