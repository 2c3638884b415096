package com.talnolin.ganzhoulife.module;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.ConfirmHandler;

/** The tabbed screens' base, with BaseActivity's title bar and dialogs. */
public class BaseTabActivity extends TabActivity implements View.OnClickListener {
	private View titleLeftRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().getDecorView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		titleLeftRl = findViewById(R.id.title_left);
		((TextView) findViewById(R.id.title_title)).setText(getTitle());
	}

	/** Whether the title's left part goes back. */
	public void setTitleLeftClickable(boolean clickable) {
		titleLeftRl.setOnClickListener(clickable ? this : null);
		findViewById(R.id.title_left_img).setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void MessageAlert(String msg, ConfirmHandler handler) {
		BaseActivity.confirmDialog(this, msg, handler);
	}

	/** Closes the app: this screen and all below it. */
	public void exit() {
		finishAffinity();
	}
}
