/*
 * Shows the single photo item layout with a clickable left title element; it reads no extras and
 * loads no image.
 */
package com.talnolin.ganzhoulife.module.photo;

import android.os.Bundle;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;

public class PhotoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLeftClickable(true);
		setContentView(R.layout.photo_list_item);

	}
}
