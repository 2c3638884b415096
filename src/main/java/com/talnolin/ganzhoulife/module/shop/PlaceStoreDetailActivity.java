/*
 * Shows one place passed as the Serializable extra store: its name as title and heading, its
 * address, region name, and its picture from the server.
 */
package com.talnolin.ganzhoulife.module.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.PlaceStore;

/** Shows the store passed in the extra store: the fields its list row shows, and its picture. */
public class PlaceStoreDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_place_item);
		setTitleLeftClickable(true);
		// Callers must supply the extra; without it store is null and the getter call in setTitle
		// throws.
		PlaceStore store = (PlaceStore) getIntent().getSerializableExtra("store");
		setTitle(store.getPlacename());
		((TextView) findViewById(R.id.nameTv)).setText(store.getPlacename());
		((TextView) findViewById(R.id.addressTv)).setText(store.getAddress());
		((TextView) findViewById(R.id.regionnameTv)).setText(store.getRegionname());
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setImageResource(R.drawable.placeholder_empty);
		// getImages is used as one server-relative path appended to serverBasePathUrl; a blank
		// value keeps the placeholder.
		if (!CommonUtils.isBlank(store.getImages())) {
			CommonUtils.loadImage(imageView1, CommonUtils.serverBasePathUrl + store.getImages());
		}
	}
}
