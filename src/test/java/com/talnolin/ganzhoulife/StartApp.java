package com.talnolin.ganzhoulife;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): runs the stub server, lets Robolectric create the application and launch
 * HomeActivity as the launcher would, and prints what the screen shows. Run by name only:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Stub.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.menu_gridView);
		shadowOf(grid).populateItems();
		System.out.println("Started " + launch.getComponent().getClassName() + " (" + home.getTitle() + ")");
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  grid " + (i + 1) + ": "
					+ ((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText());
		}
		long end = System.currentTimeMillis() + 3000;
		Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > end);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (prompt != null) {
			System.out.println("Prompt: " + shadowOf(prompt).getTitle() + ": " + shadowOf(prompt).getMessage());
		}
	}
}
