/*
 * Shows the user photo list layout with a clickable left title element; it loads no data and adds
 * no click handling of its own.
 */
package com.talnolin.ganzhoulife.module.photo;

import android.os.Bundle;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;

public class UserPhotoListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLeftClickable(true);
		setContentView(R.layout.user_photo_list);

	}
}
