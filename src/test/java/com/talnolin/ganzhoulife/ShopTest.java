/*
 * Robolectric tests for the dining, hotel and place store lists against the Stub server. They
 * cover filtering by spinners, the search bar and its empty-result message, paging, the screen a
 * row click opens, logo loading, location refresh and ordering by price. As in the news lists, the
 * adapter wraps the data rows in a header and a footer, so rows are counted as count - 2 and read
 * from position 1. Each change of filter, search, order or location reloads the list, so the tests
 * wait on an exact row count or row order rather than asserting right away.
 */
package com.talnolin.ganzhoulife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.shop.DiningStoreActivity;
import com.talnolin.ganzhoulife.module.shop.DiningStoreDetailActivity;
import com.talnolin.ganzhoulife.module.shop.HotelStoreActivity;
import com.talnolin.ganzhoulife.module.shop.PlaceStoreActivity;
import com.talnolin.ganzhoulife.module.shop.PlaceStoreDetailActivity;
import com.talnolin.ganzhoulife.vo.Diningstore;
import com.talnolin.ganzhoulife.vo.Hotelstore;
import com.talnolin.ganzhoulife.vo.PlaceStore;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends Stub {

	private static <T extends Activity> T start(Class<T> screen, int rows) {
		T shop = Robolectric.buildActivity(screen).setup().get();
		// Waits both for the expected number of rows and for the list's last time to move off "0",
		// so a default or partial list never passes.
		Stub.waitFor(() -> rows(shop) == rows && !list(shop).getLastesttime().equals("0"));
		return shop;
	}

	private static TalnolinListView list(Activity shop) {
		return (TalnolinListView) shop.findViewById(R.id.listView1);
	}

	private static int rows(Activity shop) {
		return list(shop).getAdapter().getCount() - 2;
	}

	/**
	 * Joins the chosen field of data rows 1 to rows(shop), each followed by a space; the trim
	 * drops the final space. Each item is cast to S unchecked, so the function must match the
	 * screen's row type.
	 */
	private static <S> String names(Activity shop, Function<S, String> name) {
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= rows(shop); i++) {
			names.append(name.apply((S) list(shop).getAdapter().getItem(i))).append(' ');
		}
		return names.toString().trim();
	}

	/** Selects position of spinner, then waits for the list to hold rows. */
	private static void select(Activity shop, int spinner, int position, int rows) {
		((Spinner) shop.findViewById(spinner)).setSelection(position);
		// The new selection reloads the list, and the wait ends once the count equals rows.
		Stub.waitFor(() -> rows(shop) == rows);
	}

	private static void search(Activity shop, String keyword) {
		((CheckBox) shop.findViewById(R.id.searchCk)).setChecked(true);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.searchBar).getVisibility());
		((TextView) shop.findViewById(R.id.keywordEt)).setText(keyword);
		shop.findViewById(R.id.searchBtn).performClick();
	}

	@Test
	public void diningListsByAreaCuisineAndOrderAndPagesByTwenty() {
		DiningStoreActivity dining = start(DiningStoreActivity.class, 20);
		// A good first load must not show the no-connection toast.
		assertFalse(ShadowToast.showedToast("无法连接到服务，请检查网络连接是否可用"));
		Spinner areas = (Spinner) dining.findViewById(R.id.areaSp);
		assertEquals("全部区域", areas.getAdapter().getItem(0));
		assertEquals("南康区", areas.getAdapter().getItem(2));
		assertEquals("客家菜", ((Spinner) dining.findViewById(R.id.cuisineSp)).getAdapter().getItem(2));
		assertEquals(View.VISIBLE, list(dining).nextPageBtn.getVisibility());
		list(dining).nextPageBtn.performClick();
		// The dining list holds 25 stores: 20 on the first page and 5 more on the second, after
		// which the button hides.
		Stub.waitFor(() -> rows(dining) == 25);
		assertEquals(View.GONE, list(dining).nextPageBtn.getVisibility());

		// Area 2 (南康区) leaves 8 stores, each with an address on 文清路 and a name ending in 饭店 and a
		// number.
		select(dining, R.id.areaSp, 2, 8);
		assertTrue(names(dining, (Diningstore s) -> s.getAddress() + s.getName()).matches("(文清路\\d+号\\S+饭店\\d+ ?){8}"));
		// Cuisine 2 narrows the area list to three 客家菜 stores in ascending order; order option 1
		// then reverses them.
		select(dining, R.id.cuisineSp, 2, 3);
		assertEquals("客家菜饭店5 客家菜饭店14 客家菜饭店23", names(dining, Diningstore::getName));
		((Spinner) dining.findViewById(R.id.orderSp)).setSelection(1);
		Stub.waitFor(() -> names(dining, Diningstore::getName).equals("客家菜饭店23 客家菜饭店14 客家菜饭店5"));
	}

	@Test
	public void searchShowsTheResultsOrTheMessageNamingTheKeyword() {
		PlaceStoreActivity place = start(PlaceStoreActivity.class, 4);
		// The keyword 台 matches two of the four places, so the message bar stays hidden.
		search(place, "台");
		Stub.waitFor(() -> rows(place) == 2);
		assertEquals("郁孤台 八境台", names(place, PlaceStore::getPlacename));
		assertEquals(View.GONE, place.findViewById(R.id.messageBar).getVisibility());
		search(place, "火锅");
		Stub.waitFor(() -> rows(place) == 0);
		assertEquals(View.VISIBLE, place.findViewById(R.id.messageBar).getVisibility());
		// An empty search shows the message bar naming the keyword, wrapped in quotes.
		assertEquals("未搜索到含\"火锅\"的信息，请重新输入", ((TextView) place.findViewById(R.id.messageTv)).getText().toString());
		closingTheSearchBarListsAllAgain(place, 4);
		closingTheSearchBarListsAllAgain(start(HotelStoreActivity.class, 4), 4);
		closingTheSearchBarListsAllAgain(start(DiningStoreActivity.class, 20), 20);
	}

	/** Closing the search bar drops the keyword and lists all again. */
	private static void closingTheSearchBarListsAllAgain(Activity shop, int all) {
		// An empty search first, so that the wait for the full count proves the list reloads when
		// the bar closes.
		search(shop, "火锅");
		Stub.waitFor(() -> rows(shop) == 0);
		((CheckBox) shop.findViewById(R.id.searchCk)).setChecked(false);
		Stub.waitFor(() -> rows(shop) == all);
		assertEquals("", ((TextView) shop.findViewById(R.id.keywordEt)).getText().toString());
	}

	@Test
	public void aRowOpensTheWebPageOrTheDetailScreen() throws Exception {
		PlaceStoreActivity place = start(PlaceStoreActivity.class, 4);
		ListView list = list(place);
		// Row 1 opens WebViewActivity titled 通天岩, while row 2 opens the native detail screen, so
		// the screen opened depends on the row.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent web = shadowOf(place).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("通天岩", web.getStringExtra("title"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		// Fetches the URL that the WebView loaded and checks its h1 heading.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>通天岩</h1>"));
		}

		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Intent detail = shadowOf(place).getNextStartedActivity();
		assertEquals(PlaceStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		PlaceStoreDetailActivity screen = Robolectric.buildActivity(PlaceStoreDetailActivity.class, detail).setup().get();
		assertEquals("郁孤台", ((TextView) screen.findViewById(R.id.nameTv)).getText().toString());
		assertEquals("章贡区", ((TextView) screen.findViewById(R.id.regionnameTv)).getText().toString());
	}

	@Test
	public void logosLoadFromTheServerAndABlankOneShowsThePlaceholder() {
		DiningStoreActivity dining = start(DiningStoreActivity.class, 20);
		// Waits until the list shows more than two children and child 2's logo has loaded.
		Stub.waitFor(() -> list(dining).getChildCount() > 2 && Stub.loaded((ImageView) list(dining).getChildAt(2).findViewById(R.id.imageView1)));
		ImageView blank = (ImageView) list(dining).getChildAt(1).findViewById(R.id.imageView1);
		// Child 1's store has a blank logo, so its image is the placeholder_empty drawable.
		assertEquals(R.drawable.placeholder_empty, shadowOf(blank.getDrawable()).getCreatedFromResId());

		// Position 2 is the second data row, 赣菜饭店2, and its detail screen loads that store's logo.
		list(dining).performItemClick(null, 2, 0);
		Intent detail = shadowOf(dining).getNextStartedActivity();
		DiningStoreDetailActivity screen = Robolectric.buildActivity(DiningStoreDetailActivity.class, detail).setup().get();
		assertEquals("赣菜饭店2", ((TextView) screen.findViewById(R.id.nameTv)).getText().toString());
		Stub.waitFor(() -> Stub.loaded((ImageView) screen.findViewById(R.id.imageView1)));
	}

	@Test
	public void locationRefreshFindsThePlaceNameSavesItAndTheNextStartRestoresIt() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be enabled before the hotel screen starts.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		HotelStoreActivity hotel = start(HotelStoreActivity.class, 4);
		TextView position = (TextView) hotel.findViewById(R.id.positionText);
		assertEquals("没有获取到当前位置", position.getText().toString());
		hotel.findViewById(R.id.positionRefresh).performClick();
		// The simulated fix is turned into the place name 赣州市章贡区文清路, and the rows reload with a
		// distance filled in.
		shadowOf(manager).simulateLocation(location(25.8519, 114.9322));
		Stub.waitFor(() -> position.getText().toString().equals("赣州市章贡区文清路"));
		Stub.waitFor(() -> rows(hotel) == 4 && ((Hotelstore) list(hotel).getAdapter().getItem(1)).getDistance() != null);
		// The second refresh uses the last known location set here, which gives 南康区, and the
		// current-position marker becomes visible.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(25.6612, 114.7651));
		hotel.findViewById(R.id.positionRefresh).performClick();
		Stub.waitFor(() -> position.getText().toString().equals("赣州市南康区蓉江路"));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.positionCurrent).getVisibility());

		// A new hotel screen restores the saved place name, and its rows show distances as a whole
		// number of 米.
		HotelStoreActivity again = start(HotelStoreActivity.class, 4);
		assertEquals("赣州市南康区蓉江路", ((TextView) again.findViewById(R.id.positionText)).getText().toString());
		Stub.waitFor(() -> ((Hotelstore) list(again).getAdapter().getItem(1)).getDistance() != null);
		assertTrue(((TextView) list(again).getChildAt(1).findViewById(R.id.distanceTv)).getText().toString().matches("\\d+米"));
	}

	private static Location location(double latitude, double longitude) {
		// Builds a fix for the GPS provider, so it matches the provider the tests enable and
		// simulate.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void hotelsOrderByPrice() {
		HotelStoreActivity hotel = start(HotelStoreActivity.class, 4);
		((RadioButton) hotel.findViewById(R.id.priceRd)).setChecked(true);
		Stub.waitFor(() -> names(hotel, Hotelstore::getPrices).equals("160 220 280 460"));
	}
}
