package com.talnolin.ganzhoulife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {

	/**
	 * The server's address; the system property ganzhoulife.server points it elsewhere, as the
	 * tests and the start do at the stub server.
	 */
	public static final String serverAddress = System.getProperty("ganzhoulife.server", "203.0.113.10");

	/** The gateway's address (host:port), set by the system property ganzhoulife.gateway. */
	public static final String gatewayAddress = System.getProperty("ganzhoulife.gateway", "203.0.113.10:8080");

	/** Images, pages and files are relative to it. */
	public static String serverBasePathUrl = "http://" + serverAddress + "/";

	/** The telephone of the user logged in, null when no one is. */
	public static String loginUser;

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLogin() {
		return loginUser != null;
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/** The SD card's path, null when none is mounted. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Copies in to out, then closes in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	/** Loads the image at url off the UI thread and shows it in imageView. */
	public static void loadImage(final ImageView imageView, String url) {
		new SyncImageLoader(0).loadImage(0, url, new SyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(Integer t, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onError(Integer t) {
			}
		});
	}
}
