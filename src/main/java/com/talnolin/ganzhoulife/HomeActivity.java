/*
 * The home screen: onCreate shows a sixteen-entry grid menu and starts a background check for a
 * newer app version. Each grid tap first requires a network connection, then is routed by the
 * item's numeric id, not its position. An id leads to a news list (with a title and category
 * extra), a lookup screen, or a screen that requires login. The version check calls the web
 * service in an AsyncTask and posts the result to messageHandler, which compares version codes
 * before passing the result to UpdateManager. An advertisement slider is also defined here; its
 * builder, page listener, scroll task and handler share slideList, dots and currentItem.
 */
package com.talnolin.ganzhoulife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.module.ais.YimaEncDemo;
import com.talnolin.ganzhoulife.module.bianming.BusScheduleActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckSailorActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckSailorWZActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckShipActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckShipWZActivity;
import com.talnolin.ganzhoulife.module.bianming.QuestionActivity;
import com.talnolin.ganzhoulife.module.bianming.WeizhangActivity;
import com.talnolin.ganzhoulife.module.news.NewsActivity;
import com.talnolin.ganzhoulife.module.newspaper.NewsPaperActivity;
import com.talnolin.ganzhoulife.utils.AsyncImageLoader;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.SyncImageLoader;
import com.talnolin.ganzhoulife.utils.UpdateManager;
import com.talnolin.ganzhoulife.vo.Advertise;
import com.talnolin.ganzhoulife.vo.GridItem;
import com.talnolin.ganzhoulife.vo.Version;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	protected Context context;
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private ViewPager viewPager;
	private List<Advertise> slideList;
	private List<View> dots;
	private TextView tv_title;
	/**
	 * Index of the slide to show. onPageSelected sets it after a swipe, ScrollTask advances it,
	 * and handler reads it.
	 */
	private int currentItem;
	private ScheduledExecutorService sliderService;
	private List<GridItem> gridItems;
	private GridView gridview;

	private UpdateManager mUpdateManager;

	/**
	 * Created in a field initializer while the activity is being constructed, so it is bound to
	 * the main looper. Messages sent from checkNewVersion's background work are therefore handled
	 * on the UI thread.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Any exception is swallowed here, so a failed check shows nothing. This covers a
				// null result from the service or a code that does not parse as an integer.
				try {
					Version version = (Version) msg.obj;
					showUpdateVersionDialog(version);
				} catch (Exception ex) {
				}
				break;

			}
		}

		private void showUpdateVersionDialog(Version version) {
			// The server code is turned into an int and compared with the installed one. For
			// example, 12 against an installed 11 opens the update prompt, while 11 or lower does
			// nothing.
			int newCode = Integer.valueOf(version.getCode());
			int currentVerCode = CommonUtils.getVerCode(context);
			if (newCode > currentVerCode) {
				// The callback passed here has an empty confirm, so any action on acceptance is
				// left to checkUpdateInfo.
				mUpdateManager.checkUpdateInfo(version, new ConfirmHandler() {

					@Override
					public void confirm() {
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setEnableCustomTitle(false);
		super.onCreate(savedInstanceState);
		// Assigned before UpdateManager and buildGridview, both of which use context.
		context = this;
		mUpdateManager = new UpdateManager(context);
		setContentView(R.layout.home);
		setTitleLeftClickable(false);
		// Must come after setContentView, because buildGridview looks up menu_gridView in the
		// inflated layout.
		buildGridview();
		checkNewVersion();
	}

	/**
	 * Returns a JSON string with "mac" and "device_id", or null if anything throws. That includes
	 * a SecurityException from getDeviceId when the phone-state permission is missing.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// Fallback order: the telephony id first, then the MAC address, then
			// Settings.Secure.ANDROID_ID. Each step runs only if the previous value is null or
			// empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void buildCutomeTitle() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.home_title_bar);
		loginTv = (TextView) findViewById(R.id.loginTv);
		loginBtn = findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
	}

	private TextView loginTv;
	private View loginBtn;
	private View trafficRow;
	private View gongjijinRow;
	private View gasRow;
	private View qicheRow;

	@Override
	public void onClick(View v) {
		// The base class sees the click first. Ids not matched below reach the empty default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loginBtn:
			goTo(LoginActivity.class);
			break;
		case R.id.trafficRow:
			goTo(WeizhangActivity.class);
			break;
		case R.id.gongjijinRow:
			goTo(CheckShipWZActivity.class);
			break;
		case R.id.gasRow:
			goTo(CheckSailorActivity.class);
			break;
		case R.id.waterRow:
			goTo(CheckSailorWZActivity.class);
			break;
		case R.id.qicheRow:
			goTo(BusScheduleActivity.class);
			break;

		default:
			break;
		}
	}

	private View waterRow;
	private View dianXinRow;

	private AsyncImageLoader asyncImageLoader;

	private void BuildSlider_old() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		slideList = GangzhouLifeApp.initDataset.getAdvertises();
		// A blank placeholder ad is added to an empty list so that the pager has one page and the
		// title and dot lookups below have an element to read.
		if (slideList.size() == 0) {
			slideList.add(new Advertise("", "", "", ""));
		}
		viewPager.setAdapter(new SlideAdapter());
		viewPager.setCurrentItem(0);
		dots = new ArrayList<View>();

		// at most 10 indicator dots, with consecutive view ids
		int cnt = 10;
		// For example, 3 slides show dots v_dot1 to v_dot1+2, while 14 slides are capped at 10
		// dots.
		if (slideList.size() <= 10) {
			cnt = slideList.size();
		}

		for (int i = 0; i < cnt; i++) {
			View v = findViewById(R.id.v_dot1 + i);
			v.setVisibility(View.VISIBLE);
			dots.add(v);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (slideList.size() > 0) {
			tv_title.setText(slideList.get(0).getTitle());
		}
		// The listener keeps the title and the focused dot in step with the page being shown.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void buildGridview() {

		gridview = (GridView) findViewById(R.id.menu_gridView);
		initGridItemsData();
		gridview.setAdapter(new MainGridAdapter(context, gridItems));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The holder was attached as the cell's tag in MainGridAdapter.getView, and its
				// gridItem holds the item currently drawn in this cell.
				MainGridAdapter.GridItemHolder holder = (MainGridAdapter.GridItemHolder) v.getTag();
				Intent intent;
				Bundle bundle = new Bundle();
				// Without a network, no entry opens, including the purely local ones.
				if (!CommonUtils.isNetworkAvailable(context)) {
					showToast("没有可用的网络联接,请检查网络连接，谢谢！");
					return;
				}
				// Ids 1 to 7 all open NewsActivity with the entry's title and "lb" set to the id.
				// Id 15 does the same with NewsPaperActivity. An id with no case does nothing.
				switch (holder.gridItem.getId()) {
				case 1:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "政务信息");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "船员服务");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "通航信息");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "助航信息");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "安全信息");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "政策法规");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 7:
					intent = new Intent(context, NewsActivity.class);
					bundle.putString("title", "办事指南");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 8:
					goTo(CheckSailorWZActivity.class);
					break;
				case 9:
					goTo(CheckShipWZActivity.class);
					break;
				case 10:
					goTo(CheckSailorActivity.class);
					break;
				case 11:
					goTo(CheckShipActivity.class);
					break;
				case 12:
					// Id 12 needs a logged-in user whose name is exactly "videouser". Logged-in
					// users with other names get a permission message, and guests get a login
					// prompt.
					if (CommonUtils.isLogin()) {
						if (CommonUtils.loginUser.equals("videouser")) {
							goTo(ShipVideoActivity.class);
						} else {
							showToast("权限不足，请与管理员联系，谢谢！");
						}
					} else {
						showToast("此功能仅供注册用户使用，请登陆后再试，谢谢！");
					}
					break;
				case 13:
					goTo(YimaEncDemo.class);
					break;
				case 14:
					goTo(QuestionActivity.class);
					break;
				case 15:
					intent = new Intent(context, NewsPaperActivity.class);
					bundle.putString("title", "重点关注");
					bundle.putInt("lb", holder.gridItem.getId());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 16:
					if (CommonUtils.isLogin()) {// 只能是登录用户才能提交意见
						goTo(FeedBackActivity.class);
					} else {
						showToast("此功能仅供注册用户使用，请登陆后再试，谢谢！");
					}
					break;
				}
			}
		});
	}

	private void initGridItemsData() {
		// Insertion order sets the grid layout, so position and id differ. For example, position 0
		// carries id 15 and opens NewsPaperActivity, and position 1 carries id 1.
		gridItems = new ArrayList<GridItem>();
		gridItems
				.add(new GridItem(15, "重点关注", R.drawable.icon1));
		gridItems.add(new GridItem(1, "政务信息", R.drawable.icon2));
		gridItems.add(new GridItem(2, "船员服务", R.drawable.icon3));
		gridItems.add(new GridItem(3, "通航信息", R.drawable.icon4));
		gridItems.add(new GridItem(4, "助航信息", R.drawable.icon5));
		gridItems.add(new GridItem(5, "安全信息", R.drawable.icon6));
		gridItems.add(new GridItem(6, "政策法规", R.drawable.icon7));
		gridItems.add(new GridItem(7, "办事指南", R.drawable.icon8));
		gridItems.add(new GridItem(8, "船员违章", R.drawable.icon9));
		gridItems.add(new GridItem(9, "船舶违章", R.drawable.icon10));
		gridItems.add(new GridItem(10, "船员查询", R.drawable.icon11));
		gridItems.add(new GridItem(11, "船舶查询", R.drawable.icon12));
		gridItems.add(new GridItem(12, "船舶视频", R.drawable.icon13));
		gridItems.add(new GridItem(13, "AIS船位", R.drawable.icon14));
		gridItems.add(new GridItem(14, "在线问答", R.drawable.icon15));
		gridItems.add(new GridItem(16, "用户反馈", R.drawable.icon16));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * oldPosition starts at 0, matching the setCurrentItem(0) call in BuildSlider_old, so the
	 * first swipe unfocuses the right dot.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(slideList.get(position).getTitle());
			// The old dot is reset before the new one is focused. If the same position is selected
			// again, its dot ends up focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	@Override
	protected void goTo(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, cls);
		startActivity(intent);
	}

	/**
	 * Advances currentItem and wraps to 0 after the last slide; for example, with 3 slides, 2
	 * becomes 0. The pager itself is only moved in handler.handleMessage, which is reached by
	 * sending an empty message.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// This divides by slideList.size(), so it relies on the list holding at least one
				// entry. BuildSlider_old ensures that by adding a placeholder.
				currentItem = (currentItem + 1) % slideList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private class SlideAdapter extends PagerAdapter {
		private SyncImageLoader syncImageLoader;

		@Override
		public int getCount() {
			return slideList.size();
		}

		/**
		 * The loader is given the screen area in pixels, for example 480 × 800 = 384000.
		 */
		public SlideAdapter() {
			int screenWidth = HomeActivity.this.getWindow()
					.getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = HomeActivity.this.getWindow()
					.getWindowManager().getDefaultDisplay().getHeight();
			syncImageLoader = new SyncImageLoader(screenWidth * screenHeight);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is a new ImageView showing the launcher icon until the remote logo loads.
			// Tapping it opens the ad's link with ACTION_VIEW.
			final ImageView imageView = new ImageView(context);
			final Advertise si = slideList.get(position);
			imageView.setImageResource(R.drawable.ic_launcher);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = si.getLink();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			((ViewPager) container).addView(imageView);
			loadImage(imageView, si);
			// The returned view is also the page key, which isViewFromObject compares by identity
			// and destroyItem removes.
			return imageView;
		}

		private void loadImage(final ImageView imageView, Advertise si) {
			// A blank logo skips loading and keeps the placeholder. Otherwise the URL is the
			// server base path followed by the logo path.
			if (!CommonUtils.isBlank(si.getLogo())) {
				String imageUrl = CommonUtils.serverBasePathUrl
						+ si.getLogo();
				CommonUtils.loadImage(imageView, imageUrl);
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void finishUpdate(View view) {

		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {

		}

		@Override
		public Parcelable saveState() {

			// Returning null means no pager state is saved, so the slider starts fresh after
			// recreation.
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}

	}

	/**
	 * Uses the view-holder pattern: a cell is inflated only when no recycled view is offered, and
	 * its child views are looked up once and cached in the tag.
	 */
	class MainGridAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private List<GridItem> list;

		public MainGridAdapter(Context context, List<GridItem> objects) {
			super(context, 0, objects);
			this.list = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item = list.get(position);
			GridItemHolder holder;
			// A new cell gets a fresh holder stored as its tag. A recycled cell reuses the holder
			// already attached to it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.menu_item, null);
				holder = new GridItemHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.item_image = (ImageView) convertView
						.findViewById(R.id.item_image);
				convertView.setTag(holder);
			} else
				holder = (GridItemHolder) convertView.getTag();
			// recycled views must point at the item now shown
			holder.gridItem = item;
			holder.item_text.setText(item.getName());
			holder.item_image.setImageResource(item.getImgRes());

			return convertView;
		}

		/**
		 * gridItem is what the grid's click listener reads to choose where to navigate, so it must
		 * always match the cell's current content.
		 */
		class GridItemHolder {
			TextView item_text;
			ImageView item_image;
			GridItem gridItem;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageAlert("真的要退出吗？", new ConfirmHandler() {
				@Override
				public void confirm() {
					exit();
				}
			});
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void MessageAlert(String msg, final ConfirmHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						handler.confirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void checkNewVersion() {
		// The web service is called in doInBackground, off the main thread. The result goes back
		// through messageHandler rather than onPostExecute, which is left empty.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GanzhouLifeServices svr = new GanzhouLifeServices();
				Version newVersion = svr.getNewVersion();
				Message message = new Message();
				// The value 1 matches the only case in messageHandler.handleMessage; any other
				// value would be ignored.
				message.what = 1;
				message.obj = newVersion;
				messageHandler.sendMessage(message);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created at construction on the main thread, so setCurrentItem always runs on the thread that
	 * owns the ViewPager, even when ScrollTask sends from elsewhere.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

}
