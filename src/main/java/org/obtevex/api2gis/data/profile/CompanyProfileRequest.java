package org.obtevex.api2gis.data.profile;

import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.data.Request;

/**
 * REQUEST
 * Loads the profile of one company by its id and hash.
 *
 */
public class CompanyProfileRequest extends Request {

    // Company identifier
    protected String id = null;

    // Company hash from the search result
    protected String hash = null;

    public CompanyProfileRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    public CompanyProfileRequest() {
        this(null);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String getURL() {
        return "/profile?id=" + encode(id) + "&hash=" + encode(hash);
    }
}
