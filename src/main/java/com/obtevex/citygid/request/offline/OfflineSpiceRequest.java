/*
 * Base for requests that read local JSON files instead of calling the network. It wraps an inner
 * request with no cache key and a duration of -1, and marks it offline. Subclasses use the static
 * helper to open their named file as a stream provider.
 */
package com.obtevex.citygid.request.offline;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obtevex.citygid.App;
import com.obtevex.citygid.FileInputStreamProvider;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;

import org.obtevex.api2gis.InputStreamProvider;
import org.slf4j.Logger;

public abstract class OfflineSpiceRequest<T> extends CachedSpiceRequest<T> {

    private static Logger logger = App.getLogger(OfflineSpiceRequest.class);

    public OfflineSpiceRequest(SpiceRequest<T> spiceRequest) {
        super(spiceRequest, null, -1L);
        setOffline(true);
    }

    @NonNull
    public static InputStreamProvider getInputStreamProvider(Context context, String assetFileName) {
        InputStreamProvider result;
        // If opening throws IOException, the failure is logged at info level and null is returned,
        // so the caller gets null rather than an exception.
        try {
            result = new FileInputStreamProvider(context, assetFileName);
        } catch (IOException e) {
            logger.info("Error creating input stream from asset");
            result = null;
        }
        return result;
    }

}
