/*
 * Parses one page of a company search reply into companies and advertising entries. The static
 * parse takes page and page size from the request. internalParse first lets the base classes read
 * the error state and total, then fills both lists only for non-error replies. The company count
 * feeds the inherited hasMoreData check.
 */
package org.obtevex.api2gis.data.search;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.Advertising;
import org.obtevex.api2gis.data.Company;
import org.obtevex.api2gis.data.PageableRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySearchResponse extends AbstractPageableResponse{

    // Company based on query
    protected List<Company> companies = null;
    protected List<Advertising> advertising = null;

    protected CompanySearchResponse(int page, int pageSize) {
        super(page, pageSize);
    }

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // Both lists are created before the error check, so they are empty, not null, once
            // parsing has run.
            companies = new ArrayList<Company>();
            advertising = new ArrayList<Advertising>();
            // If there is no error
            if (!isError()) {
                // Advertising is optional and skipped when absent. A missing 'result' array raises
                // a JSONException, which is rethrown as APIException.
                JSONArray ads = json.optJSONArray("advertising");
                if (ads != null){
                    int size = ads.length();
                    for (int i = 0; i < size; i++){
                        JSONObject adJson = ads.getJSONObject(i);
                        Advertising ad = new Advertising();
                        ad.parse(adJson);
                        advertising.add(ad);
                    }
                }

                JSONArray results = json.getJSONArray("result");
                int size = results.length();
                for (int i = 0; i < size; i++){
                    JSONObject companyJson = results.getJSONObject(i);
                    Company company = new Company();
                    company.parse(companyJson);
                    companies.add(company);
                }
            }
        } catch (JSONException e) {
            throw new APIException("Error extracting CompanySearchResponse from JSON", e);
        }
    }

    public List<Advertising> getAdvertisings(){
        return advertising;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    @Override
    public int getSize() {
        // Counts only companies, not advertising entries, and this is the number hasMoreData
        // compares against total.
        return companies.size();
    }

    @Override
    public boolean isEmpty() {
        // An empty company list counts as empty even when advertising entries were parsed.
        return (companies == null || companies.size() == 0);
    }

    public static CompanySearchResponse parse(JSONObject json, PageableRequest request) throws APIException {
        CompanySearchResponse result = new CompanySearchResponse(request.getPage(), request.getPageSize());
        result.internalParse(json);
        return result;
    }

}
