/*
 * Prompts about a new version and, when the user picks download, fetches its file from the server
 * into update.apk in the external cache directory behind a progress dialog, then opens it with the
 * package installer and calls handler.confirm. A failed download shows a toast and skips the
 * handler.
 */
package com.talnolin.ganzhoulife.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talnolin.ganzhoulife.ConfirmHandler;
import com.talnolin.ganzhoulife.vo.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers a new version; on confirmation downloads it from the server and hands it to the
 * installer.
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** Shows the update prompt for version; handler.confirm() runs once the download is done. */
	public void checkUpdateInfo(final Version version, final ConfirmHandler handler) {
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本 " + version.getName() + "\n" + version.getDescription())
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(version, handler);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final Version version, final ConfirmHandler handler) {
		final ProgressDialog progress = ProgressDialog.show(context, null, "正在下载新版本...");
		// The same file name is used for each download, so a new download overwrites the last.
		final File apk = new File(context.getExternalCacheDir(), "update.apk");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					OutputStream out = new FileOutputStream(apk);
					// version.getUrl is a path relative to serverBasePathUrl; copy closes the
					// network stream, and out is closed here.
					CommonUtils.copy(new URL(CommonUtils.serverBasePathUrl + version.getUrl()).openStream(), out);
					out.close();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				progress.dismiss();
				if (!done) {
					Toast.makeText(context, "新版本下载失败", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the package-archive type opens the installer for the downloaded
				// file.
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				context.startActivity(intent);
				// Runs only after a successful download, right after the installer is started, not
				// after installation.
				handler.confirm();
			}
		}.execute();
	}
}
