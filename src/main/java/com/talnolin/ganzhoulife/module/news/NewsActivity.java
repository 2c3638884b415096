/*
 * Lists content items of one category in a TalnolinListView, 20 a page. The first load starts in
 * onCreate; a pull reloads from row 0 and the next-page button loads from the current item count.
 * Each load goes through GanzhouLifeServicesAsyncTask, and both success and failure end in
 * showList, which refreshes the adapter, ends the refreshing header, shows the next-page button
 * only after a full page, and switches the ViewFlipper to its second child when the list is empty.
 */
package com.talnolin.ganzhoulife.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.TalnolinListView;
import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.ContentItem;
import com.talnolin.ganzhoulife.vo.ContentList;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServicesAsyncTask;
import com.talnolin.ganzhoulife.ws.ServiceCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the content items of category lb (all of them as a tab, with no extras), 20 a page; a
 * row opens the article.
 */
public class NewsActivity extends BaseActivity {
	private static final int PAGE = 20;
	private TalnolinListView listView1;
	private List<ContentItem> contentItemList = new ArrayList<ContentItem>();
	private ArrayAdapter<ContentItem> adapter;
	/**
	 * Category sent to the service; 0 when the intent carries no extras.
	 */
	private int lb;
	/**
	 * Size of the last answer, 0 after a failure; showList compares it with PAGE.
	 */
	private int lastGetCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper);
		setTitleLeftClickable(true);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setTitle(bundle.getString("title"));
			lb = bundle.getInt("lb");
		}
		listView1 = (TalnolinListView) findViewById(R.id.listView1);
		// Resource id 0 is not used, since getView inflates news_list_item itself and rewrites
		// each field of a recycled row.
		adapter = new ArrayAdapter<ContentItem>(this, 0, contentItemList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.news_list_item, null);
				}
				ContentItem item = getItem(position);
				((TextView) convertView.findViewById(R.id.titleTv)).setText(item.getTitle());
				((TextView) convertView.findViewById(R.id.summayTv)).setText(item.getSummay());
				((TextView) convertView.findViewById(R.id.sourceTv)).setText(CommonUtils.isBlank(item
						.getSource()) ? getString(R.string.app_name) : item.getSource());
				((TextView) convertView.findViewById(R.id.createDateTv)).setText(" " + item.getCreateDate());
				ImageView picImg = (ImageView) convertView.findViewById(R.id.picImg);
				// Setting the placeholder first drops a recycled row's previous picture before the
				// new one loads.
				picImg.setImageResource(R.drawable.placeholder_empty);
				if (!CommonUtils.isBlank(item.getPicUrl())) {
					CommonUtils.loadImage(picImg, CommonUtils.serverBasePathUrl + item.getPicUrl());
				}
				return convertView;
			}
		};
		listView1.setAdapter(adapter);
		listView1.setonRefreshListener(new TalnolinListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getContentItemList(0);
			}
		});
		listView1.setOnNextPageListener(new TalnolinListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getContentItemList(contentItemList.size());
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, NewsWebViewActivity.class);
				// With a header added, parent's adapter wraps this one, so getItem maps the
				// header-counted position back to the item.
				intent.putExtra("contentItem", (ContentItem) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		listView1.nextPageBtn.setVisibility(View.GONE);
		// The first load shows the refreshing header by hand; showList ends it through
		// onRefreshComplete.
		listView1.changeStateToRefreshing();
		getContentItemList(0);
	}

	/** Loads a page from startRow: 0 replaces the list, any other appends to it. */
	private void getContentItemList(final int startRow) {
		// A fresh load sends "0"; a next page sends the time stamped by the last
		// onRefreshComplete.
		String latestime = startRow == 0 ? "0" : listView1.getLastesttime();
		new GanzhouLifeServicesAsyncTask(this, "正在加载...", "加载失败，请检查网络连接").getContentItemList(
				String.valueOf(lb), "", String.valueOf(startRow), String.valueOf(PAGE), latestime,
				new ServiceCallbackListener() {
					@Override
					public void callback(Object result) {
						List<ContentItem> items = ((ContentList) result).getContentItems();
						// E.g. with 20 items shown, the next page asks from row 20 and its answer
						// is appended after them; row 0 replaces the list.
						if (startRow == 0) {
							contentItemList.clear();
						}
						contentItemList.addAll(items);
						lastGetCnt = items.size();
						showList();
					}

					@Override
					public void failure(Object reason) {
						lastGetCnt = 0;
						showToast(reason.toString());
						showList();
					}
				});
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		listView1.onRefreshComplete();
		// E.g. 20 items back shows the button; 7 back hides it.
		listView1.nextPageBtn.setVisibility(lastGetCnt < PAGE ? View.GONE : View.VISIBLE);
		((ViewFlipper) findViewById(R.id.viewFlipper1)).setDisplayedChild(contentItemList.isEmpty() ? 1 : 0);
	}
}
