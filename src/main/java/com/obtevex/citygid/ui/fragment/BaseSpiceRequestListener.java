/*
 * Turns the outcome of a RoboSpice request into user feedback, showing a long Snackbar on the
 * supplied view when a request fails and then calling onLoadingStopped, and only calling
 * onLoadingStopped when it succeeds. Subclasses supply the Context used to read string resources
 * and the onLoadingStopped hook, and a subclass that overrides onRequestSuccess must call super
 * for that hook to run.
 */
package com.obtevex.citygid.ui.fragment;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.obtevex.citygid.R;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.obtevex.api2gis.data.Response;

public abstract class BaseSpiceRequestListener<T extends Response> implements RequestListener<T> {

    /**
     * Anchor view for every Snackbar; Snackbar.make looks up the view hierarchy from it to find
     * where to show the message.
     */
    private final View view;

    public BaseSpiceRequestListener(View view) {
        this.view = view;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A cancelled request returns here, before onLoadingStopped, so it shows no message and
        // does not end the loading state.
        if (spiceException instanceof RequestCancelledException) {
            return;
        }

        if (spiceException instanceof NoNetworkException) {
            Snackbar.make(view, getContext().getText(R.string.error_no_network), Snackbar.LENGTH_LONG).show();
        } else if (spiceException instanceof NetworkException) {
            // Any network failure gets the same no-network text as a missing connection.
            Snackbar.make(view, getContext().getText(R.string.error_no_network), Snackbar.LENGTH_LONG).show();
        } else {
            // Other failures show the exception's own localized message.
            Snackbar.make(view, spiceException.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
        }
        // Runs after the message for every failure except cancellation.
        onLoadingStopped();
    }

    @Override
    public void onRequestSuccess(T result) {
        onLoadingStopped();
    }

    protected abstract Context getContext();

    protected abstract void onLoadingStopped();
}
