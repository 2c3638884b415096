/*
 * Shows a paged list of places from a remote service, filtered by the area picked in a spinner, an
 * optional keyword and the saved latitude and longitude. The spinner, the search button, closing
 * the search bar and the list's next-page request all go through getHappyStore, which fetches on
 * an AsyncTask and merges the rows into storeList on the main thread. PlaceStoreAdapter renders
 * that same list instance. Background work reports back through messageHandler: what 20 carries a
 * resolved location name and what -1 a failed fetch. Row images load through SyncImageLoader and
 * are kept in imagesCache, keyed by their full URL.
 */
package com.talnolin.ganzhoulife.module.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.GangzhouLifeApp;
import com.talnolin.ganzhoulife.TalnolinListView;
import com.talnolin.ganzhoulife.WebViewActivity;
import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.SyncImageLoader;
import com.talnolin.ganzhoulife.vo.AreaCatalog;
import com.talnolin.ganzhoulife.vo.GetPlaceStoreResponse;
import com.talnolin.ganzhoulife.vo.PlaceStore;
import com.talnolin.ganzhoulife.widget.LocalBar;
import com.talnolin.ganzhoulife.widget.OnLocationChangeListener;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaceStoreActivity extends BaseActivity {

	/**
	 * This is the list instance given to PlaceStoreAdapter, so clearing or adding to it changes
	 * what the list shows after notifyDataSetChanged.
	 */
	protected List<PlaceStore> storeList;

	private Spinner areaSp;
	private TextView keywordEt;
	private Button searchBtn;
	private View messageBar;
	private TextView messageTv;
	private TalnolinListView listView1;
	private PlaceStoreAdapter storeAdapter;

	private List<AreaCatalog> areaCatalogList;

	/**
	 * Set by SpinnerSelectedListener; getHappyStore reads its id for every fetch, so it must be
	 * set before a fetch runs.
	 */
	public AreaCatalog currCatalog;

	private ArrayAdapter<String> areaAdapter;

	/**
	 * Size of the most recent page, written on the background thread; onPostExecute compares it
	 * with 20 to decide whether the next-page button shows.
	 */
	private int lastGetCnt = 0;

	/**
	 * Filled only when an async load reaches a row that is still on screen, so a bitmap whose row
	 * was reused is not stored.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Assigned only in buildCutomeTitle and read in onPostExecute, so that method must run before
	 * the first fetch finishes.
	 */
	private CheckBox searchCk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_place);
		setTitleLeftClickable(true);
		setTitle("旅游景点");

		storeList = new ArrayList<PlaceStore>();
		areaCatalogList = new ArrayList<AreaCatalog>();

		areaSp = (Spinner) this.findViewById(R.id.areaSp);
		// The listener is attached before initAreaSp installs the adapter, so the spinner's first
		// reported selection (position 0, all areas) starts the first load.
		areaSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		initAreaSp();
		keywordEt = (TextView) this.findViewById(R.id.keywordEt);
		searchBtn = (Button) this.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		messageBar = this.findViewById(R.id.messageBar);
		messageTv = (TextView) this.findViewById(R.id.messageTv);

		localbar = (LocalBar) findViewById(R.id.localbar);
		localbar.setVisibility(View.GONE);
		positionText = (TextView) this.findViewById(R.id.positionText);
		positionRefresh = (Button) this.findViewById(R.id.positionRefresh);
		positionRefresh.setOnClickListener(this);

		initGps();

		listView1 = (TalnolinListView) findViewById(R.id.listView1);
		initListView1();
		// Hidden until a finished fetch shows whether more pages exist.
		listView1.nextPageBtn.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchBtn:
			// Search asks for up to 50 rows. If 50 come back, the next-page button shows and the
			// next page starts at row 50.
			getHappyStore(0, 0, 50);
			break;
		case R.id.positionRefresh:
			localbar.initLocation(new OnLocationChangeListener() {

				@Override
				public void OnLocationChange(final int latitude, final int longitude) {
					lat = latitude;
					lng = longitude;
					positionText.setText("正在查询位置信息...");
					// Stored as strings so later sessions can read the last fix back.
					putSetting(location_lat, String.valueOf(latitude));
					putSetting(location_lng, String.valueOf(longitude));

					findViewById(R.id.positionProgress).setVisibility(View.VISIBLE);
					findViewById(R.id.positionCurrent).setVisibility(View.GONE);
					// Resolve the location name off the UI thread and hand it to messageHandler
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							String locationName = localbar.getLocationNameByLingTu(latitude, longitude);
							Message message = new Message();
							// 20 is the code messageHandler uses for a location name; a null name
							// becomes fallback text there.
							message.what = 20;
							message.obj = locationName;

							putSetting(location_name, locationName);

							messageHandler.sendMessage(message);

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}

					}.execute();

				}
			});
			break;
		default:
			break;
		}

	}

	private void initListView1() {
		// storeList is passed in so the adapter and this activity share one list.
		storeAdapter = new PlaceStoreAdapter(getApplicationContext(), 0, storeList);
		listView1.setAdapter(storeAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the adapter item id, which ArrayAdapter sets to the row's index in
				// storeList.
				PlaceStore store = storeList.get((int) id);
				// Message type "0" is shown as a web page, everything else in the detail screen
				if ("0".equals(store.getMessagetype())) {
					// Type "0" stores open in a web view at this server page, built from the store
					// id.
					String url = CommonUtils.serverBasePathUrl + "show.php?siteid=1&id=" + store.getId();

					Intent webIntent = new Intent(context, WebViewActivity.class);
					Bundle webBundle = new Bundle();
					webBundle.putString("url", url);
					webBundle.putString("title", store.getPlacename());
					webIntent.putExtras(webBundle);

					startActivity(webIntent);
				} else {
					Intent intent = new Intent(context, PlaceStoreDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("store", store);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			}
		});
		listView1.setOnNextPageListener(new TalnolinListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The next page starts at the current row count: with 20 rows loaded it asks for
				// rows from 20, up to 20 more.
				getHappyStore(0, storeList.size(), 20);

			}
		});

	}

	private void initAreaSp() {
		areaCatalogList.clear();
		// Index 0 is a catch-all entry with a null id. Spinner positions map one-to-one onto this
		// list, which SpinnerSelectedListener relies on.
		areaCatalogList.add(0, new AreaCatalog(null, "全部区域"));
		areaCatalogList.addAll(GangzhouLifeApp.initDataset.getAreaCatalogs());
		String[] areas = new String[areaCatalogList.size()];
		for (int i = 0; i < areaCatalogList.size(); i++) {
			areas[i] = areaCatalogList.get(i).getName();
		}
		areaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areas);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSp.setAdapter(areaAdapter);
	}

	/**
	 * startrow 0 replaces the list, any other value appends. Every call in this class passes 0 as
	 * distance.
	 */
	public void getHappyStore(final Integer distance, final int startrow, final int limitrow) {

		if (!CommonUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "找不到可用的网络联接", Toast.LENGTH_SHORT).show();
			return;
		}

		// Shows the list's refreshing state until onRefreshComplete runs in onPostExecute.
		listView1.changeStateToRefreshing();

		new AsyncTask<Void, Void, Void>() {
			private List<PlaceStore> page;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					GanzhouLifeServices svr = new GanzhouLifeServices();
					// For the catch-all area, the id sent is null.
					GetPlaceStoreResponse response = svr.getplaceshop(currCatalog.getId(), distance, lat, lng, startrow,
							limitrow, keywordEt.getText().toString());

					lastGetCnt = response.getPlaceshops().size();

					page = response.getPlaceshops();

				} catch (Exception e) {
					// On failure page stays null, so onPostExecute keeps the current rows but
					// still updates the message bar and the next-page button.
					Message message = new Message();
					message.what = -1;
					messageHandler.sendMessage(message);
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// storeList changes on the main thread, where the list reads it.
				if (page != null) {
					// A fetch from row 0 replaces the old results, while a later page adds to
					// them.
					if (startrow == 0) {
						storeList.clear();
					}
					storeList.addAll(page);
				}
				// An empty list explains itself, naming the keyword when the search bar is open.
				if (storeList.size() <= 0) {
					if (searchCk.isChecked()) {
						messageTv.setText("未搜索到含\"" + keywordEt.getText() + "\"的信息，请重新输入");
						messageBar.setVisibility(View.VISIBLE);
					} else {
						messageTv.setText("未找到相关信息");
						messageBar.setVisibility(View.VISIBLE);
					}
				}

				else {
					messageBar.setVisibility(View.GONE);
				}

				storeAdapter.notifyDataSetChanged();
				listView1.onRefreshComplete();

				// A page shorter than 20 is taken as the last one: 12 rows hides the button, while
				// 20 or more shows it.
				if (lastGetCnt < 20) {
					listView1.nextPageBtn.setVisibility(View.GONE);
				} else {
					listView1.nextPageBtn.setVisibility(View.VISIBLE);
				}
			}

		}.execute();
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views posted from background tasks.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				try {
					Toast.makeText(getApplicationContext(), "无法连接到服务，请检查网络连接是否可用", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;
			case 20:
				if (msg.obj != null) {
					positionText.setText("" + msg.obj);
				} else {
					positionText.setText("没有获取到当前位置");
				}
				// Swaps the progress indicator back to the location display that positionRefresh
				// hid.
				findViewById(R.id.positionProgress).setVisibility(View.GONE);
				findViewById(R.id.positionCurrent).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void buildCutomeTitle() {
		// The custom title feature must be requested before setContentView, and the title layout
		// is set afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.shop_title_bar);
		this.titleTitleTv = (TextView) this.findViewById(R.id.title_title);
		this.titleLeftRl = (RelativeLayout) this.findViewById(R.id.title_left);
		this.titleLeftImg = (ImageView) this.findViewById(R.id.title_left_img);

		searchCk = (CheckBox) findViewById(R.id.searchCk);
		final ImageView searchImg = (ImageView) this.findViewById(R.id.searchImg);
		// Opening the bar only shows it; closing it also clears the keyword.
		searchCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					searchImg.setImageResource(R.drawable.title_arrow_up);
					findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
				} else {
					searchImg.setImageResource(R.drawable.title_arrow_down);
					findViewById(R.id.searchBar).setVisibility(View.GONE);
					// A keyword left in the closed bar is dropped, and the list reloads without it.
					if (!CommonUtils.isBlank(keywordEt.getText().toString())) {
						keywordEt.setText("");
						getHappyStore(0, 0, 20);
					}
				}
			}

		});

	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes areaCatalogList directly, because the spinner's strings were
			// built from it in the same order.
			currCatalog = areaCatalogList.get(position);
			getHappyStore(0, 0, 20);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	class PlaceStoreAdapter extends ArrayAdapter<PlaceStore> {
		private LayoutInflater inflater;
		List<PlaceStore> storeList;
		private SyncImageLoader syncImageLoader;

		public PlaceStoreAdapter(Context context, int textViewResourceId, List<PlaceStore> objects) {
			super(context, textViewResourceId, objects);

			storeList = objects;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each screen dimension is divided by 3 and the product goes to SyncImageLoader; for
			// example 1080 by 1920 gives 360 times 640, which is 230400.
			int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 3;
			int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() / 3;

			syncImageLoader = new SyncImageLoader(screenWidth * screenHeight);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PlaceStore store = storeList.get(position);

			// Reused rows are refilled field by field below, so every view is set in every branch
			// to clear old values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_place_item, null);
			}

			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			TextView addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			TextView regionnameTv = (TextView) convertView.findViewById(R.id.regionnameTv);
			TextView distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
			nameTv.setText(store.getPlacename());

			if (!CommonUtils.isBlank(store.getAddress())) {
				addressTv.setText(store.getAddress());
			} else {
				addressTv.setText("");
			}

			if (!CommonUtils.isBlank(store.getRegionname())) {
				regionnameTv.setText(store.getRegionname());
			} else {
				regionnameTv.setText("");
			}

			if (!CommonUtils.isBlank(store.getDistance())) {
				// A distance of "0" is shown blank, while "350" shows as "350米".
				if (store.getDistance() != null && !"0".equals(store.getDistance())) {
					distanceTv.setText(store.getDistance() + "米");
				} else {
					distanceTv.setText("");
				}

			} else {
				distanceTv.setText("");
			}

			final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

			// The tag lets the async image callback find the row it belongs to
			convertView.setTag(position);
			if (!CommonUtils.isBlank(store.getImages())) {
				final String imageUrl = CommonUtils.serverBasePathUrl + store.getImages();
				Bitmap bitmap = imagesCache.get(imageUrl);
				if (bitmap == null) {
					// The placeholder goes in first, so a reused row does not keep showing the
					// image of its previous store.
					imageView.setImageResource(R.drawable.placeholder_empty);
					syncImageLoader.loadImage(position, imageUrl, new SyncImageLoader.OnImageLoadListener() {

						@Override
						public void onImageLoad(Integer tag, Bitmap image) {
							View view = listView1.findViewWithTag(tag);
							if (view != null) {
								ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
								if (iv != null) {
									iv.setImageBitmap(image);
									// The bitmap is cached only after it is shown, so later
									// getView calls for the same URL use the cached copy.
									imagesCache.put(imageUrl, image);
								}
							}
						}

						@Override
						public void onError(Integer tag) {

						}
					});
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				imageView.setImageResource(R.drawable.placeholder_empty);
			}
			return convertView;
		}
	}

}
