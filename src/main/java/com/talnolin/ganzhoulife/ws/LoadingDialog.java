package com.talnolin.ganzhoulife.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * A task that shows loadingMsg while it runs, then hands its result to callback, or failMsg to
 * failure when there is none.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {
	private Activity activity;
	private String loadingMsg;
	private String failMsg;
	private ProgressDialog progressDialog;

	public LoadingDialog(Activity activity, String loadingMsg, String failMsg) {
		this.activity = activity;
		this.loadingMsg = loadingMsg;
		this.failMsg = failMsg;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, loadingMsg);
	}

	@Override
	protected void onPostExecute(Result result) {
		progressDialog.dismiss();
		if (result != null) {
			callback(result);
		} else {
			failure(failMsg);
		}
	}

	public abstract void callback(Result result);

	public abstract void failure(Object reason);
}
