/*
 * Shows one hotel passed as the Serializable extra store: its name as title and heading, region
 * and address, star rating, prices, and the logo loaded from the server.
 */
package com.talnolin.ganzhoulife.module.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.Hotelstore;

/** Shows the store passed in the extra store: the fields its list row shows, and its picture. */
public class HotelStoreDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_hotel_item);
		setTitleLeftClickable(true);
		// The extra must be present: a missing one leaves store null and the first getter call
		// throws.
		Hotelstore store = (Hotelstore) getIntent().getSerializableExtra("store");
		setTitle(store.getHotelname());
		((TextView) findViewById(R.id.nameTv)).setText(store.getHotelname());
		((TextView) findViewById(R.id.addressTv)).setText(store.getRegionname() + " " + store.getAddress());
		((TextView) findViewById(R.id.starTv)).setText(store.getStar());
		((TextView) findViewById(R.id.priceTv)).setText(store.getPrices());
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		// The placeholder stays if the logo path is blank or the load fails, since loadImage's
		// onError does nothing.
		imageView1.setImageResource(R.drawable.placeholder_empty);
		if (!CommonUtils.isBlank(store.getStorelogo())) {
			CommonUtils.loadImage(imageView1, CommonUtils.serverBasePathUrl + store.getStorelogo());
		}
	}
}
