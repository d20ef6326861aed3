package org.obtevex.api2gis.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.InputStreamProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API commands requests
 *
 */
public abstract class Request {
    protected static final String URL_ENCODING = "UTF-8";
    protected static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
    /**
     * Fixed English locale so decimal separators are always '.', whatever the default locale is.
     */
    protected static final Locale EN_LOCALE = new Locale("EN");

    protected final InputStreamProvider inputStreamProvider;

    public Request(InputStreamProvider inputStreamProvider) {
        this.inputStreamProvider = inputStreamProvider;
    }

    public InputStreamProvider getInputStreamProvider() {
        return inputStreamProvider;
    }

    /**
     * URL used to call results for the request
     *
     * @return request URL
     */
    public abstract String getURL();

    /**
     * URLEncoder wrapper
     *
     * @param param string which url encoded
     * @return encoded string
     */
    protected static String encode(String param) {
        // Null passes through as null, so callers concatenating it into a URL get the text "null".
        String result;
        if (param == null) {
            result = null;
        } else {
            try {
                result = URLEncoder.encode(param, URL_ENCODING);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by the platform, so this fallback to the raw value is
                // not expected to run.
                result = param;
            }
        }

        return result;
    }

    /**
     * Formats double point value to locale-independent string
     *
     * @param param value to format
     * @return formatted string
     */
    protected static String format(double param) {
        // Keeps at most five decimal places, with no grouping and no trailing zeros; for example
        // 55.7512345 becomes "55.75123" and 37.0 becomes "37".
        return new DecimalFormat("###.#####", new DecimalFormatSymbols(EN_LOCALE)).format(param);
    }
}
