/*
 * Parses a geo search reply into a list of GeoObject items and the reported total. The static
 * parse creates an instance and runs internalParse, which lets the base Response check for an
 * error. Only when there is none does it read 'total' and the 'result' array. Unlike the company
 * responses, it keeps its own total and has no paging.
 */
package org.obtevex.api2gis.data.search;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.APIException;
import org.obtevex.api2gis.data.GeoObject;
import org.obtevex.api2gis.data.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoSearchResponse extends Response{

    // Total objects based on query
    protected int total = 0;

    // Objects parsed 
    protected List<GeoObject> objects = null;

    @Override
    protected void internalParse(JSONObject json) throws APIException {
        super.internalParse(json);
        try {
            // Created before the error check, so an error reply gives an empty list and getSize
            // returns zero.
            objects = new ArrayList<GeoObject>();
            // If there is no error
            if (!isError()){
                // Any missing or mistyped field from here on raises APIException with the JSON
                // error as its cause.
                total = json.getInt("total");
                JSONArray results = json.getJSONArray("result");
                int size = results.length();
                for (int i = 0; i < size; i++){
                    JSONObject result = results.getJSONObject(i);
                    GeoObject object = new GeoObject();
                    object.parse(result);
                    objects.add(object);
                }
            }
        } catch (JSONException e) {
            throw new APIException("Error extracting CompanySearchResponse from JSON", e);
        }
    }

    public int getTotal() {
        return total;
    }

    public int getSize() {
        return objects.size();
    }

    public List<GeoObject> getObjects() {
        return objects;
    }

    @Override
    public boolean isEmpty() {
        return (objects == null || objects.size() == 0);
    }

    public static GeoSearchResponse parse(JSONObject json) throws APIException {
        GeoSearchResponse result = new GeoSearchResponse();
        result.internalParse(json);
        return result;
    }
}
