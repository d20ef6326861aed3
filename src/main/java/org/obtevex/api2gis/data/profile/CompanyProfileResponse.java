/*
 * Builds a company profile result from a JSON reply. The static parse creates an instance and runs
 * internalParse, which lets the base Response parse first and fills a CompanyProfile from the same
 * JSON object only when no error was found.
 */
package org.obtevex.api2gis.data.profile;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.CompanyProfile;
import org.obtevex.api2gis.data.Response;
import org.json.JSONObject;

public class CompanyProfileResponse extends Response{

    protected CompanyProfile companyProfile = null;

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        if (!isError()){
            companyProfile = new CompanyProfile();
            companyProfile.parse(json);
        }
    }

    public CompanyProfile getCompanyProfile(){
        return companyProfile;
    }

    @Override
    public boolean isEmpty() {
        // An error reply leaves the profile null, so the response counts as empty.
        return companyProfile == null;
    }

    public static CompanyProfileResponse parse(JSONObject json) throws APIException {
        CompanyProfileResponse result = new CompanyProfileResponse();
        result.internalParse(json);
        return result;
    }

}
