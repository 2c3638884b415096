/*
 * Robolectric tests of GanzhouLifeServicesAsyncTask's web-service calls against the Stub server.
 * Each call goes through call(), which gives the task a fresh Activity, a progress message and a
 * fail message, then returns what the listener got. Most answers are raw XML strings, checked by
 * substring or by counting row tags; a few come back parsed as Version, ContentList or
 * ElecArrears. Within one test, calls share server state, so cancelling a binding, registering a
 * user or booking an order changes what later calls answer.
 */
package com.talnolin.ganzhoulife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.ContentList;
import com.talnolin.ganzhoulife.vo.ElecArrears;
import com.talnolin.ganzhoulife.vo.Version;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServicesAsyncTask;
import com.talnolin.ganzhoulife.ws.ServiceCallbackListener;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends Stub {

	/** Runs one call of the task; what its listener got: the answer, or "failure: " and the reason. */
	private static Object call(BiConsumer<GanzhouLifeServicesAsyncTask, ServiceCallbackListener> call) {
		// A fresh Activity is built for each call, so the progress dialog checked below belongs to
		// that call.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener hand its answer back to this method.
		Object[] got = new Object[1];
		call.accept(new GanzhouLifeServicesAsyncTask(activity, "正在查询...", "查询失败"), new ServiceCallbackListener() {
			@Override
			public void callback(Object result) {
				got[0] = result;
			}

			@Override
			public void failure(Object reason) {
				// A failure is turned into a string, so callers can compare it with "failure: "
				// plus the task's fail message.
				got[0] = "failure: " + reason;
			}
		});
		// The progress dialog must already show the task's message when the call returns, before
		// any answer has arrived.
		assertEquals("正在查询...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Only a non-null value ends the wait, so got[0] starting as null marks "no answer yet".
		Stub.waitFor(() -> got[0] != null);
		// Once the listener has run, the progress dialog must have been dismissed.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		return got[0];
	}

	@Test
	public void queriesAnswerTheMatchingRecordsAndBindTheDeviceUntilCancelled() {
		assertTrue(call((t, l) -> t.queryGongjijinList("张三", "360702198001010011", "SN1", "1", l)).toString().contains("balance=\"23650.00\""));
		assertTrue(call((t, l) -> t.queryGasList("张三", "G10086", "SN1", "0", l)).toString().contains("arrears=\"56.20\""));
		assertTrue(call((t, l) -> t.queryWaterList("W20031", "张三", "SN1", "1", l)).toString().contains("arrears=\"32.00\""));
		assertTrue(call((t, l) -> t.getWeizhangList("02", "赣B12345", "778899", "SN1", "0", l)).toString().contains("fine=\"200\""));
		// An unknown gas account makes the listener's failure report the task's fail message.
		assertEquals("failure: 查询失败", call((t, l) -> t.queryGasList("张三", "G0", "SN1", "1", l)));

		// Cancelling a binding works once: the first gongjijin cancel answers "1" and the repeat
		// fails. The gas cancel for SN1 fails, while the water binding still cancels.
		assertEquals("1", call((t, l) -> t.cancelbindservice("gongjijin", "SN1", l)));
		assertEquals("failure: 查询失败", call((t, l) -> t.cancelbindservice("gongjijin", "SN1", l)));
		assertEquals("failure: 查询失败", call((t, l) -> t.cancelbindservice("gas", "SN1", l)));
		assertEquals("1", call((t, l) -> t.cancelbindservice("water", "SN1", l)));
	}

	@Test
	public void listsFilterByTheirParametersAndPage() {
		assertEquals(2, count(call((t, l) -> t.getPhoneCategorys(l)), "<phonecategory "));
		assertEquals(2, count(call((t, l) -> t.getPhoneList("1", "", l)), "<phone "));
		assertEquals(1, count(call((t, l) -> t.getPhoneList("1", "海事", l)), "<phone "));
		assertEquals(2, count(call((t, l) -> t.getAppCategorys(l)), "<appcatelog "));
		assertEquals(1, count(call((t, l) -> t.getAppList("2", "", "0", "20", l)), "<app "));
		// With an empty category and "1" as the third argument, the app list still holds one app.
		assertEquals(1, count(call((t, l) -> t.getAppList("", "", "1", "20", l)), "<app "));
		assertTrue(call((t, l) -> t.get3gdetail("1", l)).toString().contains("price=\"58\""));
		assertEquals(2, count(call((t, l) -> t.getBusStation(l)), "<busstation "));
		assertEquals(2, count(call((t, l) -> t.getBusSchedule("江西", "赣州", l)), "<busschedule "));
		assertEquals(2, count(call((t, l) -> t.getvideomonitor(l)), "<videomonitor "));
		// getNewVersion answers a parsed Version object, not raw XML.
		assertEquals("2", ((Version) call((t, l) -> t.getNewVersion(l))).getCode());
		assertEquals(2, ((ContentList) call((t, l) -> t.getContentItemList("2", "", "0", "20", "0", l))).getContentItems().size());
		assertTrue(call((t, l) -> t.getdiscountdetail("201", "hotel", l)).toString().contains("连住三晚送早餐"));
	}

	@Test
	public void detailsAnswerTheStoreOfTheId() {
		assertTrue(call((t, l) -> t.getDiningshopdetail("102", l)).toString().contains("name=\"赣菜饭店2\""));
		assertTrue(call((t, l) -> t.getHotelstoredetail("202", l)).toString().contains("hotelname=\"章江大酒店\""));
		assertTrue(call((t, l) -> t.getPlaceshopdetail("302", l)).toString().contains("placename=\"郁孤台\""));
		assertTrue(call((t, l) -> t.getHappyshopdetail("303", l)).toString().contains("placename=\"八境台\""));
		assertEquals("failure: 查询失败", call((t, l) -> t.getDiningshopdetail("999", l)));
	}

	@Test
	public void registerThenLoginAndAWrongPasswordFails() {
		// Registration answers a numeric id; registering the same phone number again fails,
		// whatever the password.
		assertTrue(call((t, l) -> t.registeruser("13900000009", "secret", l)).toString().matches("\\d+"));
		assertEquals("failure: 查询失败", call((t, l) -> t.registeruser("13900000009", "other", l)));
		// A successful login answers the phone number.
		assertEquals("13900000009", call((t, l) -> t.userlogin("13900000009", "secret", l)));
		assertEquals("failure: 查询失败", call((t, l) -> t.userlogin("13900000009", "wrong", l)));
	}

	@Test
	public void bookingsAreListedUntilCancelledAndShipsAdded() {
		assertTrue(call((t, l) -> t.addship("412345678", "1", "赣州货轮", l)).toString().matches("\\d+"));
		// The booking answer is the order id, which the listing below must contain as the id
		// attribute.
		String order = call((t, l) -> t.bookorder("hotel", "1", "201", "", "13700000007", "王五", "2026-12-20", "2", "",
				"SN7", "靠窗", l)).toString();
		String listed = call((t, l) -> t.getRegbookorder("0", "13700000007", "王五", l)).toString();
		assertTrue(listed.contains("id=\"" + order + "\"") && listed.contains("remark=\"靠窗\""));
		// Type "0" listings match both phone and name, so a different name yields an empty
		// response.
		assertEquals("<response></response>", call((t, l) -> t.getRegbookorder("0", "13700000007", "赵六", l)));
		// Type "1" with an empty name still lists this phone's booking.
		assertEquals(1, count(call((t, l) -> t.getRegbookorder("1", "13700000007", "", l)), "<bookorder "));
		// Cancelling removes the booking from the type "1" listing, and a second cancel of the
		// same id fails.
		assertEquals("1", call((t, l) -> t.cancelbookorder(order, l)));
		assertEquals("<response></response>", call((t, l) -> t.getRegbookorder("1", "13700000007", "", l)));
		assertEquals("failure: 查询失败", call((t, l) -> t.cancelbookorder(order, l)));
	}

	@Test
	public void gatewayAnswersTheArrearsOfTheConsNoSent() {
		// The gateway answer is parsed into ElecArrears for the cons number sent; an unknown
		// number fails.
		ElecArrears arrears = (ElecArrears) call((t, l) -> t.teleInterface("0701234567", "SN1", "0", l));
		assertEquals("0701234567", arrears.getConsNo());
		assertEquals("张三", arrears.getConsName());
		assertEquals("128.50", arrears.getAmount());
		assertEquals("failure: 查询失败", call((t, l) -> t.teleInterface("0700000000", "SN1", "0", l)));
	}

	@Test
	public void withTheServerDownACallFailsWithTheFailMessage() {
		// Taking the server down makes even a call with no parameters fail with the fail message.
		Stub.start().setDown(true);
		assertEquals("failure: 查询失败", call((t, l) -> t.getBusStation(l)));
	}

	@Test
	public void loginSetsTheUserAndLetsTheVideoUserIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.telephoneEt)).setText("13800000001");
		((TextView) login.findViewById(R.id.passwordEt)).setText("wrong");
		// A wrong password shows the error toast and leaves the user logged out, with the screen
		// still open.
		login.findViewById(R.id.loginBtn).performClick();
		Stub.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!CommonUtils.isLogin() && !login.isFinishing());

		((TextView) login.findViewById(R.id.passwordEt)).setText("video123");
		// The right password finishes the screen and sets CommonUtils.loginUser to "videouser".
		login.findViewById(R.id.loginBtn).performClick();
		Stub.waitFor(login::isFinishing);
		assertEquals("videouser", CommonUtils.loginUser);
		assertTrue(CommonUtils.isLogin());
	}

	private static int count(Object answer, String row) {
		// The limit of -1 keeps trailing empty pieces, so the piece count minus one is the number
		// of matches. For example, "<r><phone a/><phone b/></r>" split on "<phone " gives 3
		// pieces, so the count is 2. The row text is used as a regex.
		return answer.toString().split(row, -1).length - 1;
	}
}
