/*
 * Shows one dining store passed as the Serializable extra store: its name as title and heading,
 * region and address, cuisine and features, discount, and the logo loaded from the server.
 */
package com.talnolin.ganzhoulife.module.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.Diningstore;

/** Shows the store passed in the extra store: the fields its list row shows, and its picture. */
public class DiningStoreDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_dining_item);
		setTitleLeftClickable(true);
		// Without the extra, store is null and the getter calls below throw, so callers must put
		// the store.
		Diningstore store = (Diningstore) getIntent().getSerializableExtra("store");
		setTitle(store.getName());
		((TextView) findViewById(R.id.nameTv)).setText(store.getName());
		((TextView) findViewById(R.id.addressTv)).setText(store.getRegionname() + " " + store.getAddress());
		((TextView) findViewById(R.id.cuisineTv)).setText(store.getCuisine() + " 环境特色:" + store.getFeatures());
		((TextView) findViewById(R.id.discountTv)).setText(store.getDiscount());
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Placeholder first; the logo, a server-relative path, replaces it only when loaded.
		imageView1.setImageResource(R.drawable.placeholder_empty);
		if (!CommonUtils.isBlank(store.getStorelogo())) {
			CommonUtils.loadImage(imageView1, CommonUtils.serverBasePathUrl + store.getStorelogo());
		}
	}
}
