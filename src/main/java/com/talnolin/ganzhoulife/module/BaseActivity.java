/*
 * Base for the app's screens. onCreate builds the custom title bar unless
 * setEnableCustomTitle(false) ran before it; setTitle and setTitleLeftClickable then update its
 * views, and onClick finishes the screen when the left part is tapped, so subclasses overriding
 * onClick call super. It also wraps toasts and dialogs, stores string settings in the settings
 * preferences, and restores the saved position into lat, lng and positionText.
 */
package com.talnolin.ganzhoulife.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.ConfirmHandler;
import com.talnolin.ganzhoulife.widget.LocalBar;

/**
 * The screens' base: the custom title bar (back on its left part, the title in the middle),
 * settings, dialogs, toasts and the last known position.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	public static final String SETTINGS = "settings";
	public static final String location_lat = "location_lat";
	public static final String location_lng = "location_lng";
	public static final String location_name = "location_name";

	protected Context context;
	protected TextView titleTitleTv;
	protected RelativeLayout titleLeftRl;
	protected ImageView titleLeftImg;

	protected LocalBar localbar;
	/**
	 * A subclass must assign this before calling initGps, which writes the place name into it.
	 */
	protected TextView positionText;
	protected Button positionRefresh;
	/** The position in micro-degrees. */
	protected int lat;
	protected int lng;

	private boolean enableCustomTitle = true;

	/** Called before super.onCreate: false keeps the window's own title. */
	public void setEnableCustomTitle(boolean enableCustomTitle) {
		this.enableCustomTitle = enableCustomTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// With the custom title off the title views stay null, which setTitle and
		// setTitleLeftClickable check for.
		if (enableCustomTitle) {
			buildCutomeTitle();
		}
	}

	public void buildCutomeTitle() {
		// Runs from onCreate, before a subclass's setContentView, as requestWindowFeature
		// requires; getDecorView builds the decor so setFeatureInt and the lookups below find
		// title_bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().getDecorView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		titleTitleTv = (TextView) findViewById(R.id.title_title);
		titleLeftRl = (RelativeLayout) findViewById(R.id.title_left);
		titleLeftImg = (ImageView) findViewById(R.id.title_left_img);
		titleTitleTv.setText(getTitle());
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleTitleTv != null) {
			titleTitleTv.setText(title);
		}
	}

	/** Whether the title's left part goes back. */
	public void setTitleLeftClickable(boolean clickable) {
		if (titleLeftRl != null) {
			// Null removes the listener; INVISIBLE keeps the arrow's space so the title does not
			// shift.
			titleLeftRl.setOnClickListener(clickable ? this : null);
			titleLeftImg.setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftRl) {
			finish();
		}
	}

	protected void goTo(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void MessageAlert(String msg, ConfirmHandler handler) {
		confirmDialog(this, msg, handler);
	}

	/** A dialog that asks msg and runs handler when confirmed. */
	public static void confirmDialog(Activity activity, String msg, final ConfirmHandler handler) {
		// Not cancelable, so only a button closes it; the negative button just dismisses without
		// calling handler.
		new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						handler.confirm();
					}
				}).setNegativeButton("取消", null).show();
	}

	public void showAlertDialog(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/** Closes the app: this screen and all below it. */
	public void exit() {
		finishAffinity();
	}

	public void putSetting(String key, String value) {
		// Values are strings only; apply writes them in the background.
		getSharedPreferences(SETTINGS, MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** Restores the position and its name saved by the last location refresh. */
	protected void initGps() {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Values are integer strings in micro-degrees, 0 when none is saved; e.g. "25830000" gives
		// 25830000, that is 25.83 degrees. A non-integer string makes parseInt throw.
		lat = Integer.parseInt(settings.getString(location_lat, "0"));
		lng = Integer.parseInt(settings.getString(location_lng, "0"));
		positionText.setText(settings.getString(location_name, "没有获取到当前位置"));
	}
}
