package org.obtevex.api2gis.data.search;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.data.PageableRequest;
import org.obtevex.api2gis.data.Request;

/**
 * Request for one page of a list; pages are numbered from 1, the page size is the API's one.
 */
public abstract class AbstractPageableRequest extends Request implements PageableRequest {

    private int page = 1;
    private final int pageSize = API2GIS.getPageSize();

    public AbstractPageableRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    @Override
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }
}
