/*
 * Decodes a bundled drawable resource into a Bitmap through the context's resources and returns
 * whatever BitmapFactory produces.
 */
package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/**
	 * Decodes a bundled drawable into a bitmap.
	 */
	public static Bitmap getBitmapById(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
