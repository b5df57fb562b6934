/*
 * Runs a download on AsyncTask's background thread, streaming the bytes at a url into a file in
 * the cache directory.
 */
package com.bralevo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Saves the file at a url to the cache dir, under the name after the last "/".
 */
public class DownloadFileAsync extends AsyncTask<String, Void, Void> {

	private final File file;

	public DownloadFileAsync(Context context, String url) {
		// The name is the part after the last slash, e.g. .../tones/callback.mp3 gives
		// callback.mp3; with no slash, lastIndexOf is -1 and the whole url is used.
		file = new File(context.getCacheDir(), url.substring(url.lastIndexOf("/") + 1));
	}

	@Override
	protected Void doInBackground(String... urls) {
		// The bytes come from the url passed to execute, while the file name comes from the url
		// given to the constructor.
		try (InputStream in = new URL(urls[0]).openStream()) {
			Files.copy(in, file.toPath());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, logged above, ends with the file being deleted.
			file.delete();
		}
		return null;
	}
}
