/*
 * Shows one content item, with its title, source and date in text views and its body loaded in a
 * WebView from the server's wapContent page. The item arrives as a Serializable extra named
 * contentItem, and a missing one is replaced by an empty ContentItem. A progress bar tracks page
 * loading and is hidden at 100%.
 */
package com.talnolin.ganzhoulife.module.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.ContentItem;

import java.io.Serializable;

public class NewsWebViewActivity extends BaseActivity{
	private TextView titleTv,sourceTv,createDateTv;
	private WebView webView1;
	private ContentItem contentItem;
	private ProgressBar progressBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_webview);
		setTitleLeftClickable(true);
		Bundle bundle= getIntent().getExtras();
		Serializable data=bundle.getSerializable("contentItem");
		if(data!=null){
			contentItem=(ContentItem) data;
		}else{
			contentItem=new ContentItem();
		}
		titleTv=(TextView)findViewById(R.id.titleTv);
		sourceTv=(TextView)findViewById(R.id.sourceTv);
		createDateTv=(TextView)findViewById(R.id.createDateTv);
		webView1=(WebView)findViewById(R.id.webView1);
		webView1.clearCache(true);
		webView1.clearHistory();
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.setHorizontalScrollbarOverlay(true);
		String url="http://" + CommonUtils.serverAddress + "/user/wapContent.aspx?id="+contentItem.getUrl();
		
		
		webView1.loadUrl(url);
		
		progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.VISIBLE);
		titleTv.setText(contentItem.getTitle());
		// Falls back to the app name when the item has no source text.
		String source=CommonUtils.isBlank(contentItem.getSource())?getString(R.string.app_name):contentItem.getSource();
		sourceTv.setText(source);
		createDateTv.setText(contentItem.getCreateDate());
		
		webView1.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar1.setProgress(newProgress);
				    //Activity和Webview根据加载程度决定进度条的进度大小  
				    //当加载到100%的时候 进度条自动消失  
				setProgress(newProgress);
	                if (newProgress == 100) {  
	                	progressBar1.setVisibility(View.GONE);  
	                }  

				 
			}
			 
		});
		
	}
	
}
