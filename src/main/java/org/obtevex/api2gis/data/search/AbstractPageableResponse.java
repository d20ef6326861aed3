/*
 * Shared base for paged search results. It fixes the page number and page size at construction and
 * reads the overall 'total' count after the base Response parse. Subclasses report the number of
 * items on this page through getSize, and hasMoreData combines these values to tell whether later
 * pages remain.
 */
package org.obtevex.api2gis.data.search;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.PageableResponse;
import org.obtevex.api2gis.data.Response;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPageableResponse extends Response implements PageableResponse {

    private int total = 0;
    private final int page;
    private final int pageSize;

    public AbstractPageableResponse(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
	abstract public int getSize();

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public boolean hasMoreData() {
        // Adds the items before this page to the items on it and compares the sum with total; e.g.
        // page 2, size 20, 15 items and total 40 gives 20 + 15 = 35 < 40, so more data exists.
        return (getPage() -1 ) *  getPageSize() + getSize() < getTotal();
    }

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // Total is read only for non-error replies; a missing or non-integer value is logged
            // and rethrown as APIException.
            if (!isError()){
                total = json.getInt("total");
            }
        } catch (JSONException e) {
            logger.error("Error extracting 'total' from JSON: " + json, e);
            throw new APIException("Error extracting 'total' from JSON", e);
        }
    }
    
}
