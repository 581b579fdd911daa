/*
 * Keeps a small, fixed set of web page assets (stylesheets and scripts) in memory and on disk,
 * keyed by bare file name. Creating the singleton makes the cache folder and starts a background
 * load of any saved files into memory. After that, fetchResource downloads a listed file, puts it
 * in memory and saves it to disk. getCachedOnMemory serves the in-memory copy, rewound for reuse.
 * Until the background load finishes, lookups for files that exist only on disk return null.
 */
package com.belromex.app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.WebResourceResponse;

import com.belromex.app.base.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class WebCacheManager {

	// 默认的磁盘缓存目录
	private static final String DISK_CACHE_SUBDIR = "web";

	private static WebCacheManager instance;

	private static AsyncHttpClient client = new AsyncHttpClient();

	private String mCacheDir;

	/**
	 * The keys are file names as produced by getFileName, not full URLs.
	 */
	public Map<String, WebResourceResponse> mMemoryCache;

	private Context mContext;

	private final Object mDiskCacheLock = new Object();

	/**
	 * Only these exact names are loaded from disk or fetched; any other file name is ignored by
	 * both paths.
	 */
	private List<String> mFileNameList = Arrays.asList("mobile.css",
			"bootstrap.min.css", "bootstrap-responsive.min.css",
			"bootstrap.min.js", "jquery-1.9.1.min.js", "mobileConfig.js",
			"shareMessage.js", "jquery.lazyload.min.js", "mobile.js",
			"analytics.js");

	private WebCacheManager(Context context) {
		mCacheDir = getCacheDir(context);
		mContext = context;

		// The constructor argument true orders entries by access. The wrapper makes single calls
		// thread-safe, because the background load writes the map while other threads read it.
		mMemoryCache = Collections
				.synchronizedMap(new LinkedHashMap<String, WebResourceResponse>(
						10, 1.5f, true));

		File cacheFolder = new File(mCacheDir);
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... param) {
				// Shares its lock with the disk write in fetchResource, so this class never reads
				// a file while it is rewriting it.
				synchronized (mDiskCacheLock) {
					for (String fn : mFileNameList) {
						File f = new File(mCacheDir, fn);
						if (f.exists()) {
							InputStream inputStream;

							try {
								inputStream = new ByteArrayInputStream(
										FileUtils.readFileToByteArray(f));
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}

							// The MIME type and encoding are left empty; only the byte stream is
							// stored.
							WebResourceResponse rsp = new WebResourceResponse(
									"", "", inputStream);
							mMemoryCache.put(fn, rsp);
						}
					}

					return null;
				}
			}
		}.execute();

	}

	public static WebCacheManager getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new WebCacheManager(SysApplication.getInstance());

		return instance;
	}

	/**
	 * Uses the external cache directory when external storage is mounted, otherwise the internal
	 * one, plus "/web".
	 */
	private String getCacheDir(Context context) {
		String cachePath;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}

		return cachePath + File.separator + DISK_CACHE_SUBDIR;
	}

	private String getFileName(String url) {
		return FilenameUtils.getName(url);
	}

	public WebResourceResponse getCachedOnMemory(String url) {
		WebResourceResponse rsp = mMemoryCache.get(getFileName(url));

		if (rsp != null) {
			try {
				// A ByteArrayInputStream rewinds to position 0 when no mark was set. This lets one
				// cached response be read again after an earlier reader, or the disk write in
				// fetchResource, has used up its stream.
				rsp.getData().reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rsp;
	}

	public void fetchResource(final String url) {
		final String fileName = getFileName(url);

		if (mFileNameList.contains(fileName)) {
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, final String content) {
					// An empty or failed body leaves both the memory and disk copies untouched.
					// content.getBytes() encodes with the platform default charset.
					if (statusCode == 200 && content != null
							&& content.length() > 0) {

						InputStream input = new ByteArrayInputStream(
								content.getBytes());
						WebResourceResponse rsp = new WebResourceResponse("",
								"", input);
						mMemoryCache.put(getFileName(url), rsp);

						// The disk write reads the same stream that was just put in memory,
						// leaving it at its end. getCachedOnMemory rewinds it before it is served.
						synchronized (mDiskCacheLock) {
							File f;
							OutputStream output;

							try {
								f = new File(mCacheDir, getFileName(url));
								output = new FileOutputStream(f);
								try {
									byte[] buffer = new byte[1024];
									int read;
									while ((read = input.read(buffer)) != -1) {
										output.write(buffer, 0, read);
									}
									output.flush();
								} finally {
									output.close();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

				}
			});
		}
	}
}
