/*
 * Posts a photo and its text fields to photo/upload on the server as multipart/form-data in an
 * AsyncTask. onPreExecute shows a progress dialog, doInBackground writes the fields and the file
 * and reads the answer, and onPostExecute closes the dialog and calls the listener's callback with
 * the answer text or failure with a fixed message.
 */
package com.talnolin.ganzhoulife.module.photo.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.ws.ServiceCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a photo and its details to the server as multipart form data; the listener gets the
 * server's answer, or the failure.
 */
public class HttpMultipartPost extends AsyncTask<Void, Void, String> {
	/**
	 * Separates the body's parts, so it must not occur inside any field value or the file.
	 */
	private static final String BOUNDARY = "----GanzhouLifeBoundary7MA4YWxk";
	private Context context;
	private String[] fields;
	private String filePath;
	private ServiceCallbackListener listener;
	private ProgressDialog progressDialog;

	public HttpMultipartPost(Context context, String themeid, String title, String remark, String address,
			String userId, String filePath, ServiceCallbackListener listener) {
		this.context = context;
		// Name and value pairs, which doInBackground walks two at a time.
		this.fields = new String[] { "themeid", themeid, "title", title, "remark", remark, "address", address,
				"userId", userId };
		this.filePath = filePath;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, "正在上传...");
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtils.serverBasePathUrl
					+ "photo/upload").openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// Each pair becomes one part: boundary line, Content-Disposition with the name, blank
			// line, value. E.g. i=0 writes the themeid part, i=8 the userId part.
			for (int i = 0; i < fields.length; i += 2) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filePath);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// copy closes the file stream; out stays open for the closing boundary.
			CommonUtils.copy(new FileInputStream(file), out);
			// The closing boundary ends with two dashes, marking the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200, like any exception, returns null, which onPostExecute
			// reports as failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			CommonUtils.copy(connection.getInputStream(), answer);
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result != null) {
			listener.callback(result);
		} else {
			listener.failure("上传失败");
		}
	}
}
