/*
 * Builds the query path for a paged company search. Callers set the search text and either a
 * region name or a center point with radius. They may also set a weekday-and-time filter and a
 * sort order, and getURL assembles all of these with the inherited page and page size. A point is
 * used only when both coordinates are nonzero; otherwise the region name is sent if present.
 */
package org.obtevex.api2gis.data.search;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.obtevex.api2gis.InputStreamProvider;

public class CompanySearchRequest extends AbstractPageableRequest {

    /**
     * Each constant's toString gives the lowercase value written into the sort parameter of the
     * URL.
     */
    public enum SortType {
        RELEVANCE("relevance"), RATING("rating"), NAME("name"), DISTANCE("distance");

        private String name;

        private SortType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Search string
    protected String what = null;

    // Search region
    protected String where = null;

    // Center point of search
    protected double lat = 0;
    protected double lon = 0;
    // Radius of search
    protected int radius;

    // We can search only for organization, which have worktime info for selected time
    protected Calendar workTimeFilter = null;

    /**
     * Defaults to relevance, so the sort parameter is present in every URL.
     */
    private SortType sorting = SortType.RELEVANCE;

    public CompanySearchRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    public CompanySearchRequest () {
        this(null);
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Calendar getWorkTimeFilter() {
        return workTimeFilter;
    }

    public void setWorkTimeFilter(Calendar workTimeFilter) {
        this.workTimeFilter = workTimeFilter;
    }

    public void setSorting(SortType sorting) {
        this.sorting = sorting;
    }

    public void setPoint(double lat, double lon){
        this.lat = lat;
        this.lon = lon;
    }

    protected String getPoint() {
        // Longitude comes first, then latitude, separated by a comma, each passed through the
        // inherited format.
        return format(lon) + "," + format(lat);
    }


    @Override
    public String getURL() {
        String url = "/search?what=" + encode(what);
        // A zero in either coordinate is treated as no point, so a point exactly on the equator or
        // prime meridian falls back to the region. Radius is sent only together with a point.
        if (lat == 0 || lon == 0){
            if (where != null){
                url += "&where=" + encode(where);
            }
        } else {
            url += "&point=" + getPoint();
            url += "&radius=" + radius;
        }

        if (workTimeFilter != null){
            String timeFilter = "";
            // Maps the Calendar weekday to a three-letter prefix; e.g. a Wednesday at 14:30 gives
            // 'wed,14:30' before encoding.
            switch (workTimeFilter.get(Calendar.DAY_OF_WEEK)){
                case Calendar.SUNDAY:
                    timeFilter += "sun";
                    break;
                case Calendar.MONDAY:
                    timeFilter += "mon";
                    break;
                case Calendar.TUESDAY:
                    timeFilter += "tue";
                    break;
                case Calendar.WEDNESDAY:
                    timeFilter += "wed";
                    break;
                case Calendar.THURSDAY:
                    timeFilter += "thu";
                    break;
                case Calendar.FRIDAY:
                    timeFilter += "fri";
                    break;
                case Calendar.SATURDAY:
                    timeFilter += "sat";
                    break;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            // Formats hour and minute in the calendar's own time zone rather than the default one,
            // so the time sent matches the one the caller set.
            formatter.setTimeZone(workTimeFilter.getTimeZone());
            timeFilter += "," + formatter.format(workTimeFilter.getTime());
            url += "&filters[worktime]=" + encode(timeFilter);
        }

        // Paging and sort always come last and are appended on every call.
        url += "&page=" + getPage() + "&pagesize=" + getPageSize() + "&sort=" + sorting;

        return url;
    }


}
