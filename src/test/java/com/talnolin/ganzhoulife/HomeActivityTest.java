/*
 * Robolectric tests of the home screen. Each test starts the activity, waits through Stub.waitFor
 * for the version check, and then drives the menu grid, the update prompt or the back key. The
 * tests then check the started Intent, the latest toast or the latest dialog. LABELS mirrors the
 * grid's order, which is how click finds an entry's position from its label. The downloaded update
 * file is compared byte by byte with the copy under stubs/data/files.
 */
package com.talnolin.ganzhoulife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.bianming.CheckSailorActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckSailorWZActivity;
import com.talnolin.ganzhoulife.module.bianming.CheckShipWZActivity;
import com.talnolin.ganzhoulife.module.news.NewsActivity;
import com.talnolin.ganzhoulife.module.newspaper.NewsPaperActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends Stub {
	/**
	 * Sixteen labels in grid order, where the index here is the position clicked. Reordering the
	 * grid without updating this array sends every click to the wrong entry.
	 */
	private static final String[] LABELS = { "重点关注", "政务信息", "船员服务", "通航信息", "助航信息", "安全信息",
			"政策法规", "办事指南", "船员违章", "船舶违章", "船员查询", "船舶查询", "船舶视频", "AIS船位", "在线问答", "用户反馈" };

	/** The home screen once its version check has shown the update prompt. */
	private static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The prompt's arrival shows that the version check has finished, so later dialog lookups
		// do not race it.
		Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return home;
	}

	private static GridView grid(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.menu_gridView);
		// Robolectric does no layout pass, so populateItems is needed to create the child views
		// that getChildAt and performItemClick use.
		shadowOf(grid).populateItems();
		return grid;
	}

	/** Clicks the grid entry labelled label; the screen it started, null for none. */
	private static Intent click(HomeActivity home, String label) {
		// A label missing from LABELS gives -1, and that is the position performItemClick would
		// receive.
		int position = java.util.Arrays.asList(LABELS).indexOf(label);
		shadowOf(grid(home)).performItemClick(position);
		// getNextStartedActivity consumes the Intent, so each click sees only what it started
		// itself, or null when it started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void gridShowsItsSixteenEntriesInOrderWithLabelAndIcon() {
		GridView grid = grid(startHome());
		String[] labels = new String[grid.getChildCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString();
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.item_image);
			// Icons follow the position: entry i shows drawable icon(i + 1), so the fifth entry
			// shows icon5, resolved in the app's package.
			assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier("icon" + (i + 1),
					"drawable", "cn.cjship.hkx"), shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertArrayEquals(LABELS, labels);
	}

	@Test
	public void higherVersionIsOfferedAndItsConfirmationDownloadsIt() throws Exception {
		HomeActivity home = startHome();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's message must begin with the offered version name, 1.1.
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现新版本 1.1"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(home.getExternalCacheDir(), "update.apk");
		// The file's bytes and the install Intent both arrive asynchronously, so the wait requires
		// both. peek leaves the Intent in place for the check below.
		Stub.waitFor(() -> apk.length() > 0 && shadowOf(home).peekNextStartedActivity() != null);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// This type marks the file as an Android package for whatever app receives the Intent.
		assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
	}

	@Test
	public void equalVersionShowsNoPrompt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With an installed versionCode of 2, the check must find nothing newer, so no prompt may
		// appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Nothing signals that no prompt is coming, so the test waits a fixed 1.5 seconds before
		// asserting.
		long answered = System.currentTimeMillis() + 1500;
		Stub.waitFor(() -> System.currentTimeMillis() > answered);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachEntryStartsItsScreenOrWithoutNetworkTheToast() {
		HomeActivity home = startHome();
		Intent news = click(home, "通航信息");
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("通航信息", news.getStringExtra("title"));
		// The lb extra is 3 for this entry and 15 for the first. getIntExtra's default of 0 would
		// show that the extra is missing.
		assertEquals(3, news.getIntExtra("lb", 0));
		Intent focus = click(home, "重点关注");
		assertEquals(NewsPaperActivity.class.getName(), focus.getComponent().getClassName());
		assertEquals(15, focus.getIntExtra("lb", 0));
		Intent sailor = click(home, "船员查询");
		assertEquals(CheckSailorActivity.class.getName(), sailor.getComponent().getClassName());
		// Builds the started screen from the same Intent to confirm that the label passed along
		// becomes its title.
		CheckSailorActivity screen = Robolectric.buildActivity(CheckSailorActivity.class, sailor).setup().get();
		assertEquals("船员查询", ((TextView) screen.findViewById(R.id.title_title)).getText().toString());
		assertEquals(CheckSailorWZActivity.class.getName(), click(home, "船员违章").getComponent().getClassName());
		assertEquals(CheckShipWZActivity.class.getName(), click(home, "船舶违章").getComponent().getClassName());

		// With no active network, the next entry must start nothing and show the no-network toast
		// instead.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(click(home, "政务信息"));
		assertEquals("没有可用的网络联接,请检查网络连接，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoAndFeedbackNeedALoginAndVideoTheVideoUser() {
		HomeActivity home = startHome();
		// With no user logged in, the video entry starts nothing and shows the login toast, and
		// feedback also starts nothing.
		assertNull(click(home, "船舶视频"));
		assertEquals("此功能仅供注册用户使用，请登陆后再试，谢谢！", ShadowToast.getTextOfLatestToast());
		assertNull(click(home, "用户反馈"));
		// loginUser is a static field, so a value set here lasts for the rest of the process
		// unless reset. Any logged-in user reaches feedback, but only one account name gets into
		// video, and the others get the permission toast.
		CommonUtils.loginUser = "zhangsan";
		assertNull(click(home, "船舶视频"));
		assertEquals("权限不足，请与管理员联系，谢谢！", ShadowToast.getTextOfLatestToast());
		assertEquals(FeedBackActivity.class.getName(), click(home, "用户反馈").getComponent().getClassName());
		CommonUtils.loginUser = "videouser";
		assertEquals(ShipVideoActivity.class.getName(), click(home, "船舶视频").getComponent().getClassName());
	}

	@Test
	public void backAsksAndConfirmingClosesTheApp() {
		HomeActivity home = startHome();
		// onKeyDown is called directly with a back press. The confirmation dialog must appear
		// first, and the activity stays open until its positive button is clicked.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要退出吗？", shadowOf(dialog).getMessage().toString());
		assertTrue(!home.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing happens after the click is handled, so the test waits for it rather than
		// asserting at once.
		Stub.waitFor(home::isFinishing);
	}
}
