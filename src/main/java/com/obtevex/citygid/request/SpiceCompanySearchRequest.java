/*
 * Runs a company search by text through API2GIS on a RoboSpice worker, near either a place name or
 * a map point with a radius. It can optionally keep only companies open now. Both constructors use
 * createRequest for the shared fields and differ only in how they set the location.
 */
package com.obtevex.citygid.request;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.TimeZone;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.search.CompanySearchRequest;
import org.obtevex.api2gis.data.search.CompanySearchResponse;

public class SpiceCompanySearchRequest extends CustomSpiceRequest<CompanySearchResponse>{

    private final CompanySearchRequest request;

    public SpiceCompanySearchRequest(String what, String where, boolean onlyOpen, String timeZoneString, int page) {
        super(CompanySearchResponse.class);
        this.request = createRequest(what, onlyOpen, timeZoneString, page);
        this.request.setWhere(where);
    }

    /**
     * where must not be null; its latitude and longitude become the search point, and the radius
     * is passed on unchanged.
     */
    public SpiceCompanySearchRequest(String what, LatLng where, int radius, boolean onlyOpen, String timeZoneString, int page) {
        super(CompanySearchResponse.class);
        this.request = createRequest(what, onlyOpen, timeZoneString, page);
        this.request.setPoint(where.latitude, where.longitude);
        this.request.setRadius(radius);
    }

    @Override
    public CompanySearchResponse loadDataFromNetwork() throws Exception {
        return API2GIS.searchCompany(request);
    }

    /**
     * Builds the fields both search forms share; the caller adds the location afterwards.
     */
    private static CompanySearchRequest createRequest(String what, boolean onlyOpen, String timeZoneString, int page){
        CompanySearchRequest result = new CompanySearchRequest();
        result.setWhat(what);
        // The work-time filter is the current moment in the named zone; TimeZone.getTimeZone falls
        // back to GMT for an ID it does not recognise.
        if ( onlyOpen ) {
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
            result.setWorkTimeFilter(Calendar.getInstance(timeZone));
        }
        // A page of 0 or below leaves the page unset, so the request keeps its default page.
        if ( page > 0 ) result.setPage(page);
        return result;
    }

}
