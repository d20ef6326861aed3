/*
 * Runs the app's RoboSpice requests without a cache, on two threads at normal priority. It
 * replaces the network check so that, in offline mode, the service counts as connected and skips
 * permission checks.
 */
package com.obtevex.citygid.service;

import android.content.Context;

import com.obtevex.citygid.App;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

public class CustomSpiceService extends UncachedSpiceService {

    private final NetworkStateChecker networkStateChecker = new NetworkStateChecker() {
        @Override
        public boolean isNetworkAvailable(Context context) {
            // In offline mode the network is reported as available without asking the real
            // checker.
            return App.isOffline() || CustomSpiceService.super.getNetworkStateChecker().isNetworkAvailable(context);
        }

        @Override
        public void checkPermissions(Context context) {
            // In offline mode the real permission check is not run at all.
            if ( !App.isOffline() ) CustomSpiceService.super.getNetworkStateChecker().checkPermissions(context);
        }
    };

    @Override
    public int getThreadCount() {
        return 2;
    }

    @Override
    public int getThreadPriority() {
        return Thread.NORM_PRIORITY;
    }

    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        return this.networkStateChecker;
    }

}
