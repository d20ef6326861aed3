package org.obtevex.api2gis.data;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.APIException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains all the data that the request returned
 *
 */
public abstract class Response {
    public static final int SUCCESS_CODE = 200;

    protected static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);

    /**
     * API version in which result is given.
     */
    protected String apiVersion = null;

    /**
     * Response code
     */
    protected int responseCode = 0;

    /**
     * Error code
     */
    protected String errorCode = null;

    /**
     * Error message
     */
    protected String errorMessage = null;

    /**
     * Every response code other than 200 (OK) is considered an error
     *
     * @return true if request fails
     */
    public boolean isError() {
        // Any code except exactly 200 is an error, including 0 before parsing has run.
        return responseCode != SUCCESS_CODE;
    }

    /**
     * Reflects if response is empty or no valuable information on this response is available
     *
     * @return true is response is empty
     */
    public abstract boolean isEmpty();

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Parses common for all requests response attributes
     *
     * @param json
     * @throws APIException
     */
    protected void internalParse(JSONObject json) throws APIException {
        // Subclasses must call this first, because their own parsing branches on isError, which
        // depends on responseCode set here.
        try {
            apiVersion = json.getString("api_version");
            responseCode = json.getInt("response_code");
            // Error details are read only for failing responses, and either key may be absent,
            // leaving it null.
            if (isError()) {
                errorCode = json.has("error_code") ? json.getString("error_code") : null;
                errorMessage = json.has("error_message") ? json.getString("error_message") : null;
                logger.warn("Response error: responseCode=" + responseCode + " errorCode=" + errorCode + " errorMessage=" + errorMessage);
            }
        } catch (JSONException e) {
            logger.error("Error extracting Response from JSON: " + json, e);
            // Missing "api_version" or "response_code" makes the whole response unparseable.
            throw new APIException("Error extracting Response from JSON", e);
        }
    }

}
