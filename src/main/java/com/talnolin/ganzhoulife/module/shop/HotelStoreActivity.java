/*
 * Lists hotels from a remote service and lets the user filter them by area, sort by recommendation
 * or price, search by keyword and page through the results. A change of area, order, search
 * button, a closed search bar that held a keyword, or a new location fix calls getHotelStore with
 * start row 0, which replaces the shared storeList. The list's next-page control calls it with the
 * current list size instead, which appends. getHotelStore calls the service on a background thread
 * and applies the result in onPostExecute. Errors and the looked-up location name reach the UI
 * through messageHandler. The adapter renders storeList directly and shares imagesCache for store
 * logos.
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
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.talnolin.ganzhoulife.vo.GetHotelStoreResponse;
import com.talnolin.ganzhoulife.vo.Hotelstore;
import com.talnolin.ganzhoulife.widget.LocalBar;
import com.talnolin.ganzhoulife.widget.OnLocationChangeListener;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelStoreActivity extends BaseActivity {
	/**
	 * The adapter holds this same list instance. Outside onCreate, only onPostExecute in
	 * getHotelStore changes it.
	 */
	protected List<Hotelstore> storeList;
	private Spinner areaSp;
	/**
	 * Kept in the same order as the spinner's names, so a spinner position indexes this list
	 * directly. Index 0 is the all-areas entry with a null id.
	 */
	private List<AreaCatalog> areaCatalogList;
	private ArrayAdapter<String> areaAdapter;
	private RadioGroup orderGp;
	private TalnolinListView listView1;
	private HotelStoreAdapter storeAdapter;
	/**
	 * Row count of the last page that loaded. A value under 20 hides the next-page button. A
	 * request that throws leaves the previous value in place.
	 */
	private int lastGetCnt = 0;
	/**
	 * The area filter for queries, set by SpinnerSelectedListener. getHotelStore sends its id.
	 */
	public AreaCatalog currCatalog;
	/**
	 * Logos keyed by their full URL. It is filled only by loads that finish while their row is
	 * still on screen.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private TextView keywordEt;
	private Button searchBtn;
	private CheckBox searchCk;
	private View messageBar;
	private TextView messageTv;

	/**
	 * Runs on the main thread, so background tasks post here instead of touching views. What 20
	 * carries the location name in obj, and what -1 reports a failed store query.
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// location name lookup finished
			case 20:
				if (msg.obj != null)
					positionText.setText("" + msg.obj);
				else
					positionText.setText("没有获取到当前位置");
				findViewById(R.id.positionProgress).setVisibility(View.GONE);
				findViewById(R.id.positionCurrent).setVisibility(View.VISIBLE);
				break;
			// the store query failed
			case -1:
				Toast.makeText(getApplicationContext(), "无法连接到服务，请检查网络连接是否可用", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel);
		setTitleLeftClickable(true);
		setTitle("宾馆酒店");
		storeList = new ArrayList<Hotelstore>();
		areaCatalogList = new ArrayList<AreaCatalog>();

		keywordEt = (TextView) findViewById(R.id.keywordEt);
		orderGp = (RadioGroup) findViewById(R.id.orderGp);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		messageBar = findViewById(R.id.messageBar);
		messageTv = (TextView) findViewById(R.id.messageTv);

		// Any change of sort order reloads from the first row. The chosen order is read inside
		// getHotelStore, not passed in.
		orderGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getHotelStore(0, 0, 20);
			}
		});
		areaSp = (Spinner) findViewById(R.id.areaSp);
		areaSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Setting the spinner adapter normally makes the spinner report its first item. That sets
		// currCatalog and triggers the first load.
		initAreaSp();

		localbar = (LocalBar) findViewById(R.id.localbar);
		positionText = (TextView) findViewById(R.id.positionText);
		positionRefresh = (Button) findViewById(R.id.positionRefresh);
		positionRefresh.setOnClickListener(this);
		initGps();
		listView1 = (TalnolinListView) findViewById(R.id.listView1);
		initListView1();
		// Stays hidden until a load returns a full page of 20 rows.
		listView1.nextPageBtn.setVisibility(View.GONE);
	}

	@Override
	public void buildCutomeTitle() {
		// The custom title feature must be requested before a content view is set, which is why
		// this runs its own setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.shop_title_bar);

		titleTitleTv = (TextView) findViewById(R.id.title_title);
		titleLeftRl = (RelativeLayout) findViewById(R.id.title_left);
		titleLeftImg = (ImageView) findViewById(R.id.title_left_img);
		// searchCk sits in the title bar and toggles the search bar. Its checked state also picks
		// which empty-result message getHotelStore shows.
		searchCk = (CheckBox) findViewById(R.id.searchCk);
		final ImageView searchImg = (ImageView) findViewById(R.id.searchImg);
		searchCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					searchImg.setImageResource(R.drawable.title_arrow_up);
					findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
				} else {
					searchImg.setImageResource(R.drawable.title_arrow_down);
					findViewById(R.id.searchBar).setVisibility(View.GONE);
					// A keyword left in the closed bar is dropped, and the list reloads without it.
					if (!CommonUtils.isBlank(keywordEt.getText().toString())) {
						keywordEt.setText("");
						getHotelStore(0, 0, 20);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchBtn:
			getHotelStore(0, 0, 20);
			break;
		case R.id.positionRefresh:
			// On a new fix, lat and lng are updated first, so the reload right after sends the new
			// coordinates. The fix is then saved as settings, and the progress view replaces the
			// current-position view until messageHandler gets the name.
			localbar.initLocation(new OnLocationChangeListener() {
				@Override
				public void OnLocationChange(final int latitude, final int longitude) {
					lat = latitude;
					lng = longitude;
					getHotelStore(0, 0, 20);
					positionText.setText("正在查询位置信息...");
					putSetting(location_lat, "" + latitude);
					putSetting(location_lng, "" + longitude);
					findViewById(R.id.positionProgress).setVisibility(View.VISIBLE);
					findViewById(R.id.positionCurrent).setVisibility(View.GONE);
					// The name lookup runs off the main thread. The name is stored as a setting
					// and then posted as what 20, rather than being set on positionText here.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							String name = localbar.getLocationNameByLingTu(latitude,
									longitude);
							Message message = new Message();
							message.what = 20;
							message.obj = name;
							putSetting(location_name, name);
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
		// The adapter receives the same storeList instance, so calling notifyDataSetChanged after
		// changing storeList is enough to redraw the rows.
		storeAdapter = new HotelStoreAdapter(getApplicationContext(), 0,
				storeList, listView1);
		listView1.setAdapter(storeAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				Hotelstore store = storeList.get(position - 1);
				// Message type "0" opens the server's show page for this store id in a web view,
				// with the URL also used as the title. Any other type, including null, opens the
				// detail screen with the store serialized into the extras.
				if ("0".equals(store.getMessagetype())) {
					String url = CommonUtils.serverBasePathUrl
							+ "show.php?siteid=1&id=" + store.getId();
					Intent webIntent = new Intent(context, WebViewActivity.class);
					Bundle webBundle = new Bundle();
					webBundle.putString("url", url);
					webBundle.putString("title", url);
					webIntent.putExtras(webBundle);
					startActivity(webIntent);
				} else {
					Intent intent = new Intent(context,
							HotelStoreDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("store", store);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The next page starts at the current row count. With 40 rows loaded it asks for up to 20
		// rows from row 40, and onPostExecute appends them because the start row is not 0.
		listView1.setOnNextPageListener(new TalnolinListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getHotelStore(0, storeList.size(), 20);
			}
		});
	}

	/**
	 * Binds storeList entries to recycled shop_hotel_item rows and fetches logos through
	 * SyncImageLoader.
	 */
	class HotelStoreAdapter extends ArrayAdapter<Hotelstore> {
		List<Hotelstore> storeList;
		private LayoutInflater inflater;
		private ListView listView;
		private SyncImageLoader syncImageLoader;

		public HotelStoreAdapter(Context context, int textViewResourceId,
				List<Hotelstore> objects, ListView listView) {
			super(context, textViewResourceId, objects);
			storeList = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listView = listView;
			// The loader gets a third of the display width times a third of its height. On a 1080
			// by 1920 display that is 360 * 640 = 230400.
			int screenWidth = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth() / 3;
			int screenHeight = getWindow().getWindowManager().getDefaultDisplay()
					.getHeight() / 3;
			syncImageLoader = new SyncImageLoader(screenWidth * screenHeight);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter's storeList is the activity's storeList, so the position matches the
			// activity list as well.
			final Hotelstore store = storeList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_hotel_item, null);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			TextView addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			TextView distanceTv = (TextView) convertView
					.findViewById(R.id.distanceTv);
			TextView starTv = (TextView) convertView.findViewById(R.id.starTv);
			TextView priceTv = (TextView) convertView.findViewById(R.id.priceTv);
			// Each field is overwritten even when blank, so a recycled row never keeps the
			// previous store's text.
			if (!CommonUtils.isBlank(store.getHotelname()))
				nameTv.setText(store.getHotelname());
			else
				nameTv.setText("");
			if (!CommonUtils.isBlank(store.getRegionname()))
				addressTv.setText(store.getRegionname() + " " + store.getAddress());
			else
				addressTv.setText("");
			if (!CommonUtils.isBlank(store.getStar()))
				starTv.setText(store.getStar());
			else
				starTv.setText("");

			if (!CommonUtils.isBlank(store.getPrices()))
				priceTv.setText(store.getPrices());
			else
				priceTv.setText("");

			// A blank distance and a distance of "0" both show nothing. Otherwise the value gets a
			// metre suffix, so "350" shows as 350米.
			if (!CommonUtils.isBlank(store.getDistance())) {
				if (!"0".equals(store.getDistance()))
					distanceTv.setText(store.getDistance() + "米");
				else
					distanceTv.setText("");
			} else
				distanceTv.setText("");

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// The position tag is how the image callback finds this row. A recycled view takes the
			// new position, so a late image for the old position finds no view and is neither
			// shown nor cached.
			convertView.setTag(position);
			if (!CommonUtils.isBlank(store.getStorelogo())) {
				final String imageUrl = CommonUtils.serverBasePathUrl
						+ store.getStorelogo();
				// The cache is keyed by the full image URL. A hit is set at once; a miss shows the
				// placeholder and starts an asynchronous load that fills the cache only if its row
				// is still on screen.
				Bitmap bitmap = imagesCache.get(imageUrl);
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.placeholder_empty);
					syncImageLoader.loadImage(position, imageUrl,
							new SyncImageLoader.OnImageLoadListener() {
								@Override
								public void onImageLoad(Integer tag, Bitmap image) {
									View view = listView1.findViewWithTag(tag);
									if (view != null) {
										ImageView iv = (ImageView) view
												.findViewById(R.id.imageView1);
										if (iv != null) {
											iv.setImageBitmap(image);
											imagesCache.put(imageUrl, image);
										}
									}
								}

								@Override
								public void onError(Integer tag) {
								}
							});
				} else
					imageView.setImageBitmap(bitmap);
			} else
				imageView.setImageResource(R.drawable.placeholder_empty);
			return convertView;
		}

	}

	/**
	 * Rebuilds the spinner from the app's shared area data, with an all-areas entry at index 0.
	 * The names array is built in list order, so spinner positions and areaCatalogList indices
	 * match.
	 */
	private void initAreaSp() {
		areaCatalogList.clear();
		areaCatalogList.add(0, new AreaCatalog(null, "全部区域"));
		areaCatalogList.addAll(GangzhouLifeApp.initDataset.getAreaCatalogs());
		String[] areas = new String[areaCatalogList.size()];
		for (int i = 0; i < areaCatalogList.size(); i++) {
			areas[i] = areaCatalogList.get(i).getName();
		}
		areaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, areas);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSp.setAdapter(areaAdapter);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// currCatalog is what getHotelStore sends as the area id; picking the first entry
			// sends null.
			currCatalog = areaCatalogList.get(pos);
			getHotelStore(0, 0, 20);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Requests up to limitrow stores from startrow for the current area, location, keyword and
	 * order. The distance is passed through unchanged. Without a network it only shows a toast and
	 * leaves the list as is. Any exception during the request is reported as what -1. page then
	 * stays null, so onPostExecute keeps the current rows but still updates the message bar and
	 * the next-page button.
	 */
	public void getHotelStore(final Integer distance, final int startrow,
			final int limitrow) {
		if (CommonUtils.isNetworkAvailable(context)) {
			listView1.changeStateToRefreshing();
			new AsyncTask<Void, Void, Void>() {
				private List<Hotelstore> page;
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String order = "";
						// The recommendation button and any unmatched id send an empty order. The
						// price button sends "price".
						switch (orderGp.getCheckedRadioButtonId()) {
						default:
						case R.id.recommendRd:
							order = "";
							break;
						case R.id.priceRd:
							order = "price";
							break;
						}
						GanzhouLifeServices svr = new GanzhouLifeServices();
						String keyword = keywordEt.getText().toString();
						GetHotelStoreResponse response = svr.gethotelshop(
								currCatalog.getId(), distance, lat, lng, startrow,
								limitrow, keyword, order);
						// If the service call throws before this line, neither lastGetCnt nor page
						// is updated.
						lastGetCnt = response.getHotelstores().size();
						page = response.getHotelstores();
					} catch (Exception e) {
						Message message = new Message();
						message.what = -1;
						messageHandler.sendMessage(message);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// storeList changes on the main thread, where the list reads it. A start row
					// of 0 replaces the list (new area, order, search or location). Any other start
					// row appends, as for next page.
					if (page != null) {
						if (startrow == 0)
							storeList.clear();
						storeList.addAll(page);
					}
					// When rows are present, the message bar hides. An empty list shows a message
					// that names the keyword while the search bar is open, and a generic message
					// otherwise.
					if (storeList.size() > 0) {
						messageBar.setVisibility(View.GONE);
					} else if (searchCk.isChecked()) {
						messageTv.setText("未搜索到含\"" + keywordEt.getText() + "\"的信息，请重新输入");
						messageBar.setVisibility(View.VISIBLE);
					} else {
						messageTv.setText("未找到相关信息");
						messageBar.setVisibility(View.VISIBLE);
					}
					listView1.onRefreshComplete();
					// A page shorter than 20 means the server has no more rows, so the next-page
					// button hides. A full page of 20 shows it. The literal 20 matches limitrow at
					// every call in this class.
					if (lastGetCnt < 20)
						listView1.nextPageBtn.setVisibility(View.GONE);
					else
						listView1.nextPageBtn.setVisibility(View.VISIBLE);
					storeAdapter.notifyDataSetChanged();
				}
			}.execute();
		} else {
			// No request is made and the refreshing state is not entered, so the list keeps what
			// it showed before.
			Toast.makeText(context, "找不到可用的网络联接", Toast.LENGTH_SHORT).show();
		}
	}
}
