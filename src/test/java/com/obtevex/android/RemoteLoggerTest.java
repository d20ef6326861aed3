package com.obtevex.android;

import com.obtevex.citygid.App;
import com.obtevex.citygid.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Error reports reach the log server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

    private static Map<String, Object> nextReport(final int before) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.server.logs.size() > before;
            }
        });
        return Host.server.logs.get(before);
    }

    @Test
    public void aReportReachesTheServerWithItsMessageAndStackTrace() {
        App app = Host.app();
        int before = Host.server.logs.size();
        RemoteLogger.sendException(app, "Search failed", new IllegalStateException("no project"));
        Map<String, Object> report = nextReport(before);
        assertEquals("Search failed", report.get("message"));
        assertEquals("Городской гид", report.get("appName"));
        assertEquals("1", report.get("appVersion"));
        assertTrue(((String) report.get("stackTrace")).startsWith("java.lang.IllegalStateException: no project"));
    }

    @Test
    public void theUncaughtExceptionHandlerReportsAndCallsThePreviousOne() {
        final Throwable[] previous = new Throwable[1];
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                previous[0] = ex;
            }
        });
        App app = Host.app();
        // As at the process start: the platform's handler is in place when the app is created.
        app.onCreate();
        int before = Host.server.logs.size();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertEquals(crash, previous[0]);
        assertEquals("crash", nextReport(before).get("message"));
    }
}
