/*
 * Loads a remote image on a background AsyncTask through ImageLoader.loadBitmap, which checks the
 * memory cache and then the disk cache before downloading. It then sets the image on the ImageView
 * on the UI thread, optionally cropped to a circle by toRoundBitmap.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calmevia.util.ImageLoader;

/**
 * Loads an image from a URL off the UI thread into an ImageView, through ImageLoader's caches.
 * An empty URL or a failed load leaves the view as it is.
 */
public class AsyncImageLoader {

	private ImageLoader imageLoader;

	public AsyncImageLoader(Context context) {
		imageLoader = new ImageLoader(context);
	}

	public void loadImage(ImageView imageView, String url) {
		load(imageView, url, false);
	}

	public void loadRoundImage(ImageView imageView, String url) {
		load(imageView, url, true);
	}

	private void load(final ImageView imageView, final String url, final boolean round) {
		// A null or empty URL starts no task, so the view keeps whatever it already shows.
		if (url == null || url.equals("")) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return imageLoader.loadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A null bitmap means that both the caches and the download failed; the view is
				// then left unchanged.
				if (bitmap != null) {
					imageView.setImageBitmap(round ? toRoundBitmap(bitmap) : bitmap);
				}
			}
		}.execute();
	}

	/**
	 * Cuts the largest centred circle out of the bitmap.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// ARGB_8888 keeps an alpha channel, which the transparent corners outside the circle need.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque circle is drawn first, and SRC_IN then keeps the bitmap's pixels only where
		// that circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 200x120 bitmap, size is 120, so the output is 120x120 and the source square starts
		// at left (200-120)/2 = 40, top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
