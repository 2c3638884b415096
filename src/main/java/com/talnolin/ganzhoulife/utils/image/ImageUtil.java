package com.talnolin.ganzhoulife.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

public class ImageUtil {

	public static class Size {
		public int width;
		public int height;
	}

	/** The size to decode an image to for imageView: the view's, or the screen's before layout. */
	public static Size getImageSizeScaleTo(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		Size size = new Size();
		size.width = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
		size.height = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;
		return size;
	}

	/** Decodes file sampled down by powers of two to no less than width x height. */
	public static Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
