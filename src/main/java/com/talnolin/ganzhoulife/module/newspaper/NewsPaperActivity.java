/*
 * Lists content items fetched page by page from GanzhouLifeServices in a pull-to-refresh list, and
 * opens NewsWebViewActivity for a tapped item. A refresh clears contentItemList and requests rows
 * from 0, while the next-page button requests rows from the current list size. Each request runs
 * in an AsyncTask whose onPostExecute merges the results into the list the adapter shares, shows
 * the next-page button by page size and flips between the list and an empty view. Row thumbnails
 * come from SyncImageLoader and are kept in imagesCache.
 */
package com.talnolin.ganzhoulife.module.newspaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.talnolin.ganzhoulife.module.news.NewsWebViewActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.SyncImageLoader;
import com.talnolin.ganzhoulife.vo.ContentItem;
import com.talnolin.ganzhoulife.vo.ContentList;
import com.talnolin.ganzhoulife.vo.NewsCatalog;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsPaperActivity extends BaseActivity {
	private TalnolinListView listView1;
	private List<ContentItem> contentItemList;
	private ContentListAdapter contentListAdapter;
	private NewsCatalog currCatalog;
	/**
	 * Number of items the latest request returned, or 0 when it failed. It decides whether the
	 * next-page button shows.
	 */
	private int lastGetCnt = 0;
	/**
	 * Downloaded thumbnails keyed by full image URL. It is shared with the adapter, filled only
	 * when a loaded bitmap reaches a row that can still be found, and nothing here removes
	 * entries.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper);
		setTitleLeftClickable(true);
		context = this;
		Bundle bundle = this.getIntent().getExtras();
		// The title extra must be present; gotoActivity supplies it.
		String title = bundle.getString("title");
		this.setTitle(title);

		contentItemList = new ArrayList<ContentItem>();
		listView1 = (TalnolinListView) findViewById(R.id.listView1);

		// The adapter keeps a reference to contentItemList itself, so changing that list and then
		// calling notifyDataSetChanged updates the rows.
		contentListAdapter = new ContentListAdapter(context, 0, contentItemList);
		listView1.setAdapter(contentListAdapter);
		listView1.setonRefreshListener(new TalnolinListView.OnRefreshListener() {
			public void onRefresh() {
				// Clearing before the request empties the rows at once. onPostExecute clears the
				// list again because startRow is "0".
				contentItemList.clear();
				contentListAdapter.notifyDataSetChanged();
				getContentimpItemList("0", "20", "0");
			}
		});
		listView1.setOnNextPageListener(new TalnolinListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The start row is the number of items already shown. With 40 items loaded, for
				// example, this asks for 20 rows from row 40, along with the list's latest time.
				getContentimpItemList(contentItemList.size() + "", "20",
						listView1.getLastesttime());

			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContentItem contentItem = (ContentItem) parent.getAdapter()
						.getItem(position);

				Intent intent = new Intent(context, NewsWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contentItem", contentItem);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Stays hidden until a full page of 20 arrives.
		listView1.nextPageBtn.setVisibility(View.GONE);
		// With no network, nothing is requested at start, and the list stays empty until a pull
		// refresh.
		if (CommonUtils.isNetworkAvailable(context)) {
			listView1.changeStateToRefreshing();
			getContentimpItemList("0", "20", "0");
		}

	}

	/**
	 * Takes all arguments as strings. A startRow of "0" marks a fresh load that replaces the list,
	 * and any other value appends to it.
	 */
	public void getContentimpItemList(final String startRow,
			final String limitRow, final String date) {
		if (!CommonUtils.isNetworkAvailable(context)) {
			// Ends the refreshing state without a request and leaves the list unchanged.
			listView1.onRefreshComplete();
		} else {
			new AsyncTask<Void, Void, Void>() {
				private ContentList contentList;

				@Override
				protected Void doInBackground(Void... params) {
					GanzhouLifeServices svr = new GanzhouLifeServices();
					// Any exception is printed and swallowed, which leaves contentList null.
					// onPostExecute treats that as zero items.
					try {
						contentList = svr.getContentimpItemList(startRow,
								limitRow, date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				// Runs on the UI thread, where the shared list and the views can be changed.
				protected void onPostExecute(Void result) {
					if ("0".equals(startRow)) {
						contentItemList.clear();
					}

					// contentList stays null when the request failed
					lastGetCnt = 0;
					if (contentList != null) {
						contentItemList.addAll(contentList.getContentItems());
						lastGetCnt = contentList.getContentItems().size();
					}
					contentListAdapter.notifyDataSetChanged();
					listView1.onRefreshComplete();
					// A page of fewer than 20 items means no further page is offered; 20 or more
					// shows the button.
					if (lastGetCnt < 20) {
						listView1.nextPageBtn.setVisibility(View.GONE);
					} else {
						listView1.nextPageBtn.setVisibility(View.VISIBLE);
					}
					// Child 0 is shown when any items exist and child 1 when the list is empty,
					// for example after a failed first load.
					if (contentItemList.size() > 0) {
						((ViewFlipper) findViewById(R.id.viewFlipper1))
								.setDisplayedChild(0);
					} else {
						((ViewFlipper) findViewById(R.id.viewFlipper1))
								.setDisplayedChild(1);
					}

				}

			}.execute();
		}
	}
	
	/**
	 * catalog must be non-null, because its name becomes the title extra that onCreate reads.
	 */
	public  static void gotoActivity(Context ctx,NewsCatalog catalog) {
		Intent intent = new Intent(ctx, NewsPaperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("catalog", catalog);// 参数类别
		bundle.putString("title", catalog.getName());
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	/**
	 * Serves rows directly from the shared list, and getCount and getItem are overridden to read
	 * that list.
	 */
	public class ContentListAdapter extends ArrayAdapter<ContentItem> {
		private LayoutInflater inflater;
		List<ContentItem> list;
		private SyncImageLoader syncImageLoader;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ContentItem getItem(int position) {
			return list.get(position);
		}

		public ContentListAdapter(Context context, int textViewResourceId,
				List<ContentItem> objects) {
			super(context, textViewResourceId, objects);
			this.list = objects;
			syncImageLoader = new SyncImageLoader(0);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentItem contentItem = list.get(position);
			if (convertView == null) {
				// Rows are recycled, so every field below is rewritten to keep a reused row from
				// showing the previous item's data.
				convertView = inflater.inflate(R.layout.news_list_item, null);
			}
			TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			TextView summayTv = (TextView) convertView.findViewById(R.id.summayTv);
			TextView sourceTv = (TextView) convertView.findViewById(R.id.sourceTv);
			TextView createDateTv = (TextView) convertView
					.findViewById(R.id.createDateTv);
			titleTv.setText(contentItem.getTitle());
			summayTv.setText(contentItem.getSummay());
			String source = CommonUtils.isBlank(contentItem.getSource()) ? getString(R.string.app_name) : contentItem.getSource();
			sourceTv.setText(source);
			createDateTv.setText(" " + contentItem.getCreateDate());
			final ImageView picImg = (ImageView) convertView.findViewById(R.id.picImg);
			

			// Tagging the row with its position lets the load callback find it later with
			// findViewWithTag. If the row has scrolled off or been reused for another position,
			// the lookup fails and the bitmap is dropped.
			convertView.setTag(position);

			if (!CommonUtils.isBlank(contentItem.getPicUrl())) {
				// The image URL is the server base path plus the item's relative picUrl, and it is
				// also the cache key.
				final String imageUrl = CommonUtils.serverBasePathUrl
						+ contentItem.getPicUrl();
				Bitmap bitmap = imagesCache.get(imageUrl);
				if ( bitmap== null) {
					// Shows the placeholder first, so a recycled row does not keep the previous
					// item's picture while the download runs.
					picImg.setImageResource(R.drawable.placeholder_empty);
					syncImageLoader.loadImage(position,imageUrl,
							new SyncImageLoader.OnImageLoadListener() {

								@Override
								public void onImageLoad(Integer position,
										Bitmap bitmap) {
									View view = listView1
											.findViewWithTag(position);
									if (view != null) {
										ImageView iv = (ImageView) view
												.findViewById(R.id.picImg);
										if (iv != null) {
											iv.setImageBitmap(bitmap);
											// The bitmap is cached only when its row is still
											// found. A result for a row no longer tagged with that
											// position is not stored, so it is fetched again next
											// time.
											imagesCache.put(imageUrl, bitmap);
										}
									}

								}

								// A failed load leaves the placeholder in place.
								@Override
								public void onError(Integer position) {

								}

							});
				}else{
					picImg.setImageBitmap(bitmap);
				}

			} else {
				picImg.setImageResource(R.drawable.placeholder_empty);
			}

			return convertView;
		}

	}

}
