/*
 * Sends log messages and exceptions to a remote log service without blocking the caller. Each
 * public send method goes through sendLog, which starts a SenderTask. The task's background step
 * calls doSendLog. doSendLog fills a LogMessage with the app name, version code, OS version,
 * device model, message, optional stack trace and timestamp. It then sends the message through a
 * Log client built by getApiServiceHandle. Failures while building or sending the message are
 * caught and written only to the local slf4j logger.
 */
package com.obtevex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.appspot.log4android.log.Log;
import com.appspot.log4android.log.model.LogMessage;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteLogger  {

	private static final String LOG_SERVER_ADDRESS_RELEASE = "logs.example";
	private static final String LOG_SERVER_ADDRESS_DEBUG = "192.168.8.105:8080";
	private static final String LOG_SERVER_ADDRESS_OLD = "oldlogs.example";

	private static boolean FORCE_PROD = true;

	private static final String LOG_SERVER_ADDRESS;
	static {
		// The address is chosen once, when the class loads. FORCE_PROD is ORed in, so while it is
		// true the release address is used whatever release holds.
		boolean release = false;
		release = true;
		release = FORCE_PROD || release;
		LOG_SERVER_ADDRESS = release ? LOG_SERVER_ADDRESS_RELEASE : LOG_SERVER_ADDRESS_DEBUG;
	}
	
	/**
	 * Local slf4j logger under the log4android name; it records each send attempt and its outcome
	 * on the device.
	 */
	private static Logger logger = LoggerFactory.getLogger("log4android");
	
	
	public static void sendMessage(final Context context, final String message) {
		sendLog(context, message, null);
	}
	
	public static void sendException(final Context context, final Throwable ex) {
		// The throwable's own message becomes the log text, so ex must not be null: getMessage is
		// called on it on the caller's thread.
		sendLog(context, ex.getMessage(), ex);
	}
	
	public static void sendException(final Context context, final String message, final Throwable ex) {
		sendLog(context, message, ex);
	}
	
	/**
	 * Each call creates and starts a new SenderTask, so the caller returns before any network work
	 * begins.
	 */
	private static void sendLog(final Context context, final String message, final Throwable ex) {
		new SenderTask(context, message, ex).execute();
	}
	
	/**
	 * Carries the three arguments to a background thread; no result is returned because outcomes
	 * are only logged.
	 */
	private static class SenderTask extends AsyncTask<Void, Void, Void> {

		private final Context context;
		private final String message;
		private final Throwable ex;
		
		public SenderTask(Context context, String message, Throwable ex) {
			this.context = context;
			this.message = message;
			this.ex = ex;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			doSendLog(context, message, ex);
			return null;
		}
		
	}

	private static void doSendLog(Context context, String message, Throwable ex) {
		
		// The client is built for every message, before the try block, so an error while building
		// it is not caught here.
		Log apiServiceHandle = getApiServiceHandle();
        try {
            logger.info("Sending log message (message='" + message + "', e=" + ex + ")");

    		LogMessage logMessage = new LogMessage();
    		logMessage.setAppName(getAppName(context));
    		logMessage.setAppVersion(String.valueOf(getAppVersionCode(context)));
    		logMessage.setOsVersion(Build.VERSION.RELEASE);
    		logMessage.setDeviceName(Build.MODEL);
    		logMessage.setMessage(message);
    		// A stack trace is attached only when a throwable was given; plain messages leave it
    		// unset.
    		if (ex != null) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				logMessage.setStackTrace(sw.toString());
			}
    		
    		logMessage.setTimestamp(new DateTime(new Date()));
    		
            Log.Add command = apiServiceHandle.add(logMessage);
            // Only a result string equal to OK counts as success; any other value, including null,
            // is logged as a warning.
            if ("OK".equals(command.execute().getResult())) {
                logger.info("Log message sent successfully");
            } else {
            	logger.warn("Log message sending error");
            }
        } catch(Throwable e) {
            logger.error("Log message sending failed", e);
        }
    }
	
	
    public static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final String AUDIENCE = "server:client_id:" + WEB_CLIENT_ID;
    public static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();
    public static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
	
    public static Log getApiServiceHandle() {
       Log.Builder builder = new Log.Builder(HTTP_TRANSPORT, JSON_FACTORY, null)
               .setRootUrl("http://" + LOG_SERVER_ADDRESS + "/_ah/api/");
       return builder.build();
    }

	/**
	 * Returns the label from the app's own ApplicationInfo, or (unknown) when the package lookup
	 * throws NameNotFoundException.
	 */
	protected static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	}
	
	/**
	 * Returns the package's versionCode, or 0 when its package info cannot be found.
	 */
	public static int getAppVersionCode(Context context) {
		int ret = 0;
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pinfo != null) {
			ret = pinfo.versionCode;
		}
		return ret;
	}	
}
