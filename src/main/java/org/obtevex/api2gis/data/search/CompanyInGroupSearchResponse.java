/*
 * Turns one page of a companies-in-group reply into a list of Company objects. The static parse
 * copies page and page size from the request. internalParse then lets AbstractPageableResponse
 * read the error state and total before building the list from the 'result' array, and getSize
 * feeds the inherited hasMoreData check.
 */
package org.obtevex.api2gis.data.search;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.Company;
import org.obtevex.api2gis.data.PageableRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInGroupSearchResponse extends AbstractPageableResponse{

    // Company based on query
    protected List<Company> companies = null;

    protected CompanyInGroupSearchResponse(int page, int pageSize) {
        super(page, pageSize);
    }

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // The list is created before the error check, so after parsing an error reply it is
            // empty rather than null and getSize still works.
            companies = new ArrayList<Company>();
            // If there is no error
            if (!isError()){
                JSONArray results = json.getJSONArray("result");
                int size = results.length();
                // Each array entry must be a JSON object; any JSON failure here becomes an
                // APIException.
                for (int i = 0; i < size; i++){
                    JSONObject result = results.getJSONObject(i);
                    Company company = new Company();
                    company.parse(result);
                    companies.add(company);
                }
            }
        } catch (JSONException e) {
            throw new APIException("Error extracting CompanyInGroupSearchResponse from JSON", e);
        }
    }

    public List<Company> getCompanies() {
        return companies;
    }

    @Override
    public int getSize() {
        // Throws a NullPointerException if called before internalParse has run, since companies
        // starts null.
        return companies.size();
    }

    @Override
    public boolean isEmpty() {
        return (companies == null || companies.size() == 0);
    }

    public static CompanyInGroupSearchResponse parse(JSONObject json, PageableRequest request) throws APIException {
        CompanyInGroupSearchResponse result = new CompanyInGroupSearchResponse(request.getPage(), request.getPageSize());
        result.internalParse(json);
        return result;
    }

}
