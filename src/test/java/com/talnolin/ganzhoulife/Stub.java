package com.talnolin.ganzhoulife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.talnolin.ganzhoulife.utils.CommonUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;

import stub.StubServer;

/**
 * The tests' base and helpers: the stub server, up and with no user logged in after each test, and
 * waiting for the app's background work.
 */
public class Stub {

	@BeforeClass
	public static void startStub() {
		start();
	}

	@After
	public void serverUpAndLoggedOut() {
		start().setDown(false);
		CommonUtils.loginUser = null;
	}

	/** Starts the stub server (once) and points the app at it; call before the app's classes load. */
	public static StubServer start() {
		try {
			return StubServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether view shows a loaded bitmap, not a resource. */
	public static boolean loaded(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	/** Runs the main looper until condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
