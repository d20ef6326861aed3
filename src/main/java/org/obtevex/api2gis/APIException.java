/*
 * Wraps a lower-level failure, such as a JSON parse error, with a message.
 */
package org.obtevex.api2gis;

public class APIException extends Exception {

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
