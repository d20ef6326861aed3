/*
 * Base for the app's network requests; it sets a retry count of zero, so a failed load is reported
 * once and not retried.
 */
package com.obtevex.citygid.request;

import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

public abstract class CustomSpiceRequest<T> extends SpiceRequest<T> {

    public CustomSpiceRequest(Class<T> clazz) {
        super(clazz);
        setRetryPolicy(new DefaultRetryPolicy(0, 0, 0));
    }
}
