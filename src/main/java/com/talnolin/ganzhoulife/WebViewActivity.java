/*
 * Opens the page given by the intent's url extra in a WebView with JavaScript on, titles the
 * screen with the title extra, and hides the progress bar once loading reaches 100.
 */
package com.talnolin.ganzhoulife;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;

/** Shows the page at the extra url, with the extra title. */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_webview);
		setTitleLeftClickable(true);
		// Both extras are read without a null check on the bundle, so callers must start this
		// screen with extras.
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("title"));
		final View progressBar1 = findViewById(R.id.progressBar1);
		WebView webView1 = (WebView) findViewById(R.id.webView1);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);
				}
			}
		});
		webView1.loadUrl(bundle.getString("url"));
	}
}
