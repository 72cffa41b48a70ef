/*
 * Gets images by URL from a two-level cache: a process-wide map of soft references and one file
 * per URL under the app cache's images folder, with a download on a miss. displayImage serves hits
 * at once on the calling thread and otherwise runs a LoadImageTask, while loadBitmap is the
 * blocking form for callers already off the UI thread. Each view is tagged with its last requested
 * URL, so a late download for an older URL is not shown.
 */
package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calmevia.widget.ImgLoadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import newzealand.calmevia.ui.R;

/**
 * Loads an image from its url into an ImgLoadView off the UI thread, caching it in memory and in
 * the cache directory. An empty or failing url leaves the view's placeholder.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader shares it. Soft references let the system reclaim bitmaps under
	 * memory pressure, after which the disk file is read again. All access locks on the map.
	 */
	private static final Map<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
	private File mCacheDir;

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	/**
	 * @param isCache keep the image in the caches and read it from them
	 * @param isBackground show the image as the view's stretched background, else as its picture
	 */
	public void displayImage(String url, ImgLoadView view, boolean isCache, boolean isBackground) {
		if (url == null || url.trim().equals("") || view == null) {
			return;
		}
		// the last url asked for wins when a recycled list view is loaded again
		view.setTag(R.id.simgload_iv, url);
		// A cache hit may decode the disk file here on the calling thread.
		Bitmap bm = isCache ? getCachedBitmap(url) : null;
		if (bm != null) {
			showImage(view, bm, isBackground);
		} else {
			// LoadImageTask goes straight to downloadBitmap without checking the caches again;
			// with isCache false nothing gets cached.
			new LoadImageTask(url, view, isCache, isBackground).execute();
		}
	}

	/**
	 * The image from the caches, else downloaded into them; null when it can't be had. Call it off
	 * the UI thread.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bm = getCachedBitmap(url);
		// Downloads here always write to both caches, whatever isCache displayImage callers pass.
		return bm != null ? bm : downloadBitmap(url, true);
	}

	private Bitmap getCachedBitmap(String url) {
		synchronized (mMemoryCache) {
			SoftReference<Bitmap> ref = mMemoryCache.get(url);
			// A reference whose bitmap has been reclaimed counts as a miss and falls through to
			// the disk file.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		File file = getCacheFile(url);
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bm != null) {
				putMemoryCache(url, bm);
			}
			// A file that exists but will not decode gives null; loadBitmap then downloads again,
			// and the write overwrites that file.
			return bm;
		}
		return null;
	}

	private void putMemoryCache(String url, Bitmap bm) {
		synchronized (mMemoryCache) {
			mMemoryCache.put(url, new SoftReference<Bitmap>(bm));
		}
	}

	private File getCacheFile(String url) {
		// Files are named by the URL's hashCode as decimal text, so a hash of -123 gives the file
		// "-123".
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	private static void showImage(ImgLoadView view, Bitmap bm, boolean isBackground) {
		if (isBackground) {
			view.setImg(bm, true);
		} else {
			view.setImg(bm);
		}
	}

	/**
	 * Downloads the image; with isCache the bytes are written to the cache file first and decoded
	 * from it.
	 */
	private Bitmap downloadBitmap(String url, boolean isCache) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any final status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				if (!isCache) {
					// Without caching, the stream is decoded directly, and neither the disk nor
					// the memory cache is touched.
					return BitmapFactory.decodeStream(in);
				}
				File file = getCacheFile(url);
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
				// Decoding from the saved file lets the same bytes serve as the disk cache; a file
				// that does not decode is deleted so it cannot be found as a hit later.
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bm != null) {
					putMemoryCache(url, bm);
				} else {
					file.delete();
				}
				return bm;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a connect taking over 10 s or a read over 15 s, returns null.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs after the inner finally has closed the stream, on every path including the
				// early returns.
				conn.disconnect();
			}
		}
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImgLoadView view;
		private boolean isCache, isBackground;

		LoadImageTask(String url, ImgLoadView view, boolean isCache, boolean isBackground) {
			this.url = url;
			this.view = view;
			this.isCache = isCache;
			this.isBackground = isBackground;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return downloadBitmap(url, isCache);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// Shown only if the view's tag still holds this url; if displayImage has since been
			// called with another url, this result is dropped, though it stays cached when isCache
			// was set.
			if (bm != null && url.equals(view.getTag(R.id.simgload_iv))) {
				showImage(view, bm, isBackground);
			}
		}
	}
}
