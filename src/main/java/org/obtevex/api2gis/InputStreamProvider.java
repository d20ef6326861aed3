/*
 * Opens a stream for a full request URL; API2GIS reads and closes each stream it gets.
 */
package org.obtevex.api2gis;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
	
	public InputStream open(String url) throws IOException;
	
	public void close() throws IOException;
	
}
