/*
 * Downloads an image on a new thread per request, decodes it, and posts the result to the main
 * looper, where the listener gets onImageLoad with the tag or onError. With a pixel limit it first
 * decodes only the bounds and picks a power-of-two sample size.
 */
package com.talnolin.ganzhoulife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * Loads images off the UI thread and hands each back on it, with the tag it was asked for.
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Bitmap bitmap);

		void onError(Integer t);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The most pixels a loaded bitmap keeps; larger images are sampled down. 0: no limit. */
	private final int maxPixels;

	public SyncImageLoader(int maxPixels) {
		this.maxPixels = maxPixels;
	}

	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = read(imageUrl);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					int sample = 1;
					// Doubles the sample until the sampled pixel count fits: e.g. 2000×1500 =
					// 3,000,000 with maxPixels 1,000,000; sample 2 gives 750,000, so it stops at
					// 2. The long cast keeps the product from overflowing int.
					while (maxPixels > 0 && (long) options.outWidth * options.outHeight / (sample * sample) > maxPixels) {
						sample *= 2;
					}
					options = new BitmapFactory.Options();
					options.inSampleSize = sample;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download or decode leaves result null, so onError runs.
						if (result != null) {
							listener.onImageLoad(t, result);
						} else {
							listener.onError(t);
						}
					}
				});
			}
		}.start();
	}

	private static byte[] read(String imageUrl) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CommonUtils.copy(new URL(imageUrl).openStream(), out);
		return out.toByteArray();
	}
}
