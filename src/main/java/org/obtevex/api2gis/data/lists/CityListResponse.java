/*
 * Parses a city-list reply. The base class reads the common status fields first; then, only on
 * success, this class reads total and builds one City per element of the result array.
 */
package org.obtevex.api2gis.data.lists;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.City;
import org.obtevex.api2gis.data.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RESPONSE
 *
 * Attributre <i>total</i> indicates the total number of cities in the project.
 *
 */
@Deprecated
public class CityListResponse extends Response {
    protected int total = 0;
    protected List<City> cities = null;

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // The list is created before the error check, so after an error reply getCities
            // returns an empty list rather than null, and isEmpty is true.
            cities = new ArrayList<City>();
            if (!isError()) {
                // total is read as its own field and is not derived from the length of the result
                // array.
                total = json.getInt("total");
                JSONArray results = json.getJSONArray("result");
                int size = results.length();
                for (int i = 0; i < size; i++) {
                    JSONObject result = results.getJSONObject(i);
                    City city = City.parse(result);
                    cities.add(city);
                }
            }
        } catch (JSONException e) {
            // A missing total or result key is wrapped here without logging, unlike the base
            // class.
            throw new APIException("Error extracting CityListResponse from JSON", e);
        }
    }

    public int getTotal() {
        return total;
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public boolean isEmpty() {
        // The null check covers an instance whose internalParse has not run yet.
        return cities == null || cities.size() == 0;
    }

    public static CityListResponse parse(JSONObject json) throws APIException {
        CityListResponse result = new CityListResponse();
        result.internalParse(json);
        return result;
    }
}
