/*
 * Runs one HTTP GET per download call on a new thread, and transfer does the whole job on that
 * thread. The three volatile fields are shared between the caller's thread and the worker. cancel
 * sets cancelled and disconnects whatever connection transfer last stored, and the worker's
 * finally sets finished back.
 */
package com.renbera.libs.net.download;

import android.app.Activity;

import com.renbera.libs.callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread. The callback hears, on that thread, the progress in percent
 * (onCode, 0-100), then onDone, or onFail with the reason. The file is written under another name
 * and moved to its place only when complete, so a failed or cancelled download leaves no file.
 */
public class FileDownloader {
	private static final int TIMEOUT = 15000;
	/**
	 * Starts true so isFinished holds before the first download; the worker resets it in a
	 * finally, so a throw from transfer or from the callback still leaves it true.
	 */
	private volatile boolean finished = true;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public FileDownloader(Activity activity) {
	}

	public void download(final String url, final String destPath, final ResultCallback callback) {
		finished = false;
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					transfer(url, new File(destPath), callback);
				} finally {
					finished = true;
				}
			}
		}).start();
	}

	/** True when no download runs: before the first, and after one has ended in any way. */
	public boolean isFinished() {
		return finished;
	}

	/** Stops the transfer; the callback hears nothing more. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection open = connection;
		// Disconnecting makes a blocked connect or read fail with an IOException, which transfer
		// drops because cancelled is already set.
		if (open != null) open.disconnect();
	}

	private void transfer(String url, File dest, ResultCallback callback) {
		File part = new File(dest.getPath() + ".part");
		try {
			// Kept in the field so cancel, on another thread, can disconnect it.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			// Only 2xx passes: a 404 gives 404 / 100 = 4 and fails with "HTTP 404".
			if (status / 100 != 2) throw new IOException("HTTP " + status);
			long total = connection.getContentLengthLong();
			File parent = dest.getParentFile();
			if (parent != null) parent.mkdirs();
			long done = 0;
			int percent = -1;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Multiplies before dividing so small steps count: with total 20000, reads of
					// 8192 bytes give 40, 81, then 100; with no known length (-1) it stays 0 and
					// is reported once.
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent && !cancelled) {
						percent = now;
						callback.onCode(percent);
					}
				}
			}
			if (cancelled) return;
			if (total > 0 && done != total) throw new IOException("incomplete: " + done + "/" + total);
			// Makes 100 always heard on success, even when the length was unknown and only 0 was
			// reported.
			if (percent != 100) callback.onCode(100);
			// Clears the old file first, since File.renameTo does not promise to replace an
			// existing one.
			dest.delete();
			if (!part.renameTo(dest)) throw new IOException("cannot write " + dest);
			callback.onDone();
		} catch (IOException e) {
			if (!cancelled) callback.onFail(String.valueOf(e.getMessage()));
		} finally {
			// After a successful rename the part file is gone and this removes nothing; otherwise
			// it drops the partial data.
			part.delete();
			HttpURLConnection open = connection;
			if (open != null) open.disconnect();
		}
	}
}
