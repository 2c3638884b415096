/*
 * Robolectric tests that drive the news and newspaper list screens, the three-tab news navigator
 * and the newspaper catalog against the Stub server. Each list test starts a screen with "title"
 * and "lb" extras, waits for its first load, then checks the row count, the next-page button,
 * pull-to-refresh and the intent a row click starts. The helpers share one rule: the list adapter
 * holds a header and a footer around the data rows, so data rows sit at positions 1 to count - 2.
 * A page must have loaded before nextPage or pull is used, because both wait on a row count. Tests
 * that need the server down call Stub.start().setDown(true) before the screen starts.
 */
package com.talnolin.ganzhoulife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.news.NewsActivity;
import com.talnolin.ganzhoulife.module.news.NewsNavActivity;
import com.talnolin.ganzhoulife.module.news.NewsWebViewActivity;
import com.talnolin.ganzhoulife.module.newspaper.NewsPaperActivity;
import com.talnolin.ganzhoulife.module.newspaper.NewspaperCatalogActivity;
import com.talnolin.ganzhoulife.vo.ContentItem;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Stub {

	/**
	 * Builds the screen with the two extras, runs setup() to take it through its start-up
	 * lifecycle, then hands Stub.waitFor the condition that the list's getLastesttime() is no
	 * longer "0", so callers only see a list that has loaded.
	 */
	private static <T extends Activity> T start(Class<T> screen, String title, int lb) {
		Intent intent = new Intent().putExtra("title", title).putExtra("lb", lb);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Stub.waitFor(() -> !((TalnolinListView) activity.findViewById(R.id.listView1)).getLastesttime().equals("0"));
		return activity;
	}

	private static TalnolinListView list(Activity activity) {
		return (TalnolinListView) activity.findViewById(R.id.listView1);
	}

	/** The rows shown, less the header and the footer. */
	private static int rows(Activity activity) {
		// For example, an adapter count of 22 gives 20 data rows.
		return list(activity).getAdapter().getCount() - 2;
	}

	private static void nextPage(Activity activity, int rows) {
		// The button lives in the list footer; the wait is for an exact total, so the caller
		// passes the full count expected after the page is appended, not the page size.
		list(activity).nextPageBtn.performClick();
		Stub.waitFor(() -> rows(activity) == rows);
	}

	/**
	 * Dispatches a down, a move and an up 50 ms apart, all at x = 10, dragging from y = 10 to y =
	 * 10 + distance; the tests show a 300 px drag refreshes the list and a 30 px drag does not.
	 */
	private static void pull(TalnolinListView list, float distance) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void newsListsItsCategoryByPagesAndARowOpensTheArticle() {
		NewsActivity news = start(NewsActivity.class, "政务信息", 1);
		assertEquals("政务信息", ((TextView) news.findViewById(R.id.title_title)).getText().toString());
		// Category 1 holds 23 items: the first page shows 20, and after the second page all 23 are
		// shown, so the next-page button hides.
		assertEquals(20, rows(news));
		assertEquals(View.VISIBLE, list(news).nextPageBtn.getVisibility());
		nextPage(news, 23);
		assertEquals(View.GONE, list(news).nextPageBtn.getVisibility());
		// Position 1 is the first data row, because position 0 is the header.
		ContentItem first = (ContentItem) list(news).getAdapter().getItem(1);
		assertTrue(first.getTitle().startsWith("政务信息"));
		// The click passes a null view and id 0; the screen starts NewsWebViewActivity with the
		// clicked ContentItem as the serializable "contentItem" extra.
		list(news).performItemClick(null, 1, 0);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(first.getTitle(), ((ContentItem) article.getSerializableExtra("contentItem")).getTitle());

		// A long pull reloads from the first page, so the 23 rows drop back to 20.
		pull(list(news), 300);
		Stub.waitFor(() -> rows(news) == 20);
	}

	@Test
	public void newsOfACategoryWithoutItemsShowsTheEmptyView() {
		NewsActivity news = start(NewsActivity.class, "空", 99);
		// Child 1 of the ViewFlipper is the empty view shown when a category has no items.
		assertEquals(1, ((ViewFlipper) news.findViewById(R.id.viewFlipper1)).getDisplayedChild());
	}

	@Test
	public void importantItemsPageByTwentyAndPullRefreshesFromTheFirst() {
		NewsPaperActivity paper = start(NewsPaperActivity.class, "重点关注", 15);
		assertEquals(20, rows(paper));
		assertEquals(View.VISIBLE, list(paper).nextPageBtn.getVisibility());
		for (int i = 1; i <= 20; i++) {
			assertTrue(((ContentItem) list(paper).getAdapter().getItem(i)).getTitle().contains("期"));
		}
		// Category 15 holds 28 items, 20 on the first page and 8 on the second.
		nextPage(paper, 28);
		assertEquals(View.GONE, list(paper).nextPageBtn.getVisibility());

		// A 30 px drag is too short to refresh, so all 28 rows must remain after the wait.
		pull(list(paper), 30);
		Stub.waitFor(() -> true);
		assertEquals(28, rows(paper));
		pull(list(paper), 300);
		Stub.waitFor(() -> rows(paper) == 20);
		// offline the list view is told of the rows the pull clears
		shadowOf((ConnectivityManager) paper.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list(paper), 300);
		// The list view's own count must match its adapter after the offline pull has cleared
		// rows.
		assertEquals(list(paper).getAdapter().getCount(), list(paper).getCount());
	}

	@Test
	public void importantItemsShowTheirPictures() {
		NewsPaperActivity paper = start(NewsPaperActivity.class, "重点关注", 15);
		// Only rows whose layout has a picImg view are checked; the wait ends as soon as any one
		// of the visible pictures has loaded.
		Stub.waitFor(() -> {
			for (int i = 0; i < list(paper).getChildCount(); i++) {
				ImageView picImg = (ImageView) list(paper).getChildAt(i).findViewById(R.id.picImg);
				if (picImg != null && Stub.loaded(picImg)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void withTheServerDownTheEmptyViewShowsAndNoNextPage() {
		Stub.start().setDown(true);
		NewsPaperActivity paper = start(NewsPaperActivity.class, "重点关注", 15);
		// With the server down the first load fails, so the flipper shows its empty view and no
		// next-page button is offered.
		assertEquals(1, ((ViewFlipper) paper.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		assertEquals(View.GONE, list(paper).nextPageBtn.getVisibility());
	}

	@Test
	public void aRowOpensItsArticlePageWithTitleSourceAndDate() throws Exception {
		NewsPaperActivity paper = start(NewsPaperActivity.class, "重点关注", 15);
		int position = 1;
		// Starts at row 1 and walks forward to the first item whose source is empty; the article
		// screen is then expected to show the app name as the source.
		while (!((ContentItem) list(paper).getAdapter().getItem(position)).getSource().isEmpty()) {
			position++;
		}
		ContentItem item = (ContentItem) list(paper).getAdapter().getItem(position);
		list(paper).performItemClick(null, position, 0);
		// The article screen is built from the intent that the row click started.
		NewsWebViewActivity article = Robolectric.buildActivity(NewsWebViewActivity.class,
				shadowOf(paper).getNextStartedActivity()).setup().get();
		assertEquals(item.getTitle(), ((TextView) article.findViewById(R.id.titleTv)).getText().toString());
		assertEquals(article.getString(R.string.app_name), ((TextView) article.findViewById(R.id.sourceTv)).getText().toString());
		assertEquals(item.getCreateDate(), ((TextView) article.findViewById(R.id.createDateTv)).getText().toString());
		String url = shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The WebView loads the wap page for the item, with the item's url field as the id, on the
		// host given by the ganzhoulife.server system property.
		assertEquals("http://" + System.getProperty("ganzhoulife.server") + "/user/wapContent.aspx?id=" + item.getUrl(), url);
		// Fetches that same URL from the server and checks that the page's h1 heading is the
		// item's title.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>" + item.getTitle() + "</h1>"));
		}
	}

	@Test
	public void newsNavSwitchesItsThreeTabsAndBackAsksToExit() {
		NewsNavActivity nav = Robolectric.buildActivity(NewsNavActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(nav.getTabHost());
		// Tags A, B and C must each hold an intent for NewsActivity.
		for (String tag : new String[] { "A", "B", "C" }) {
			ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tag));
			assertEquals(NewsActivity.class.getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(0, nav.getTabHost().getCurrentTab());
		((RadioButton) nav.findViewById(R.id.rb03)).setChecked(true);
		assertEquals(2, nav.getTabHost().getCurrentTab());
		((RadioButton) nav.findViewById(R.id.rb02)).setChecked(true);
		assertEquals(1, nav.getTabHost().getCurrentTab());
		// a tab's screen, with no extras, lists the items of every category
		ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag("B"));
		NewsActivity tab = Robolectric.buildActivity(NewsActivity.class, spec.getContentAsIntent()).setup().get();
		Stub.waitFor(() -> rows(tab) == 20);

		// Back does not finish at once; it raises a confirm dialog, and only its positive button
		// finishes the navigator.
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("真的要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(nav::isFinishing);
	}

	@Test
	public void eachCatalogButtonStartsTheArticleList() {
		NewspaperCatalogActivity catalog = Robolectric.buildActivity(NewspaperCatalogActivity.class).setup().get();
		Intent started = null;
		// Each of the five catalog buttons must start NewsPaperActivity with a "catalog" extra;
		// the loop leaves the last button's intent in started.
		for (int id : new int[] { R.id.newspager_school_hotel, R.id.newspager_school_shop, R.id.newspager_school_manager,
				R.id.newspager_school_student, R.id.newspager_school_home }) {
			catalog.findViewById(id).performClick();
			started = shadowOf(catalog).getNextStartedActivity();
			assertEquals(NewsPaperActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(started.hasExtra("catalog"));
		}
		// The last button opens the screen titled 家教锦囊, so the catalog extra sets the title shown.
		NewsPaperActivity home = Robolectric.buildActivity(NewsPaperActivity.class, started).setup().get();
		assertEquals("家教锦囊", ((TextView) home.findViewById(R.id.title_title)).getText().toString());
	}
}
