/*
 * Serves one asset file as an InputStreamProvider source. The asset is opened once in the
 * constructor and the url given to open is ignored, so every open returns the same stream, which
 * close then shuts.
 */
package com.obtevex.citygid;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.obtevex.api2gis.InputStreamProvider;

public class FileInputStreamProvider implements InputStreamProvider {

	private final InputStream inputStream;

	public FileInputStreamProvider(Context context, String path) throws IOException {
		inputStream = context.getAssets().open(path);
	}

	@Override
	public InputStream open(String url) throws IOException {
		return inputStream;
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}
	
}
