/*
 * Receives the result or the failure message of an asynchronous API2GIS call, on that call's
 * worker thread.
 */
package org.obtevex.api2gis;

import org.obtevex.api2gis.data.Response;

public interface ResponseListener {

	public void responseReceived(Response response);
	
	public void error(String description);
	
}
