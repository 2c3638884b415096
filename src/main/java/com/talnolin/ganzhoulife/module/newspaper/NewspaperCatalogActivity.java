/*
 * Shows a menu of five business-school categories, and each button opens NewsPaperActivity with a
 * NewsCatalog that has a fixed id and display name. The activity itself is the click listener for
 * all five buttons.
 */
package com.talnolin.ganzhoulife.module.newspaper;

import android.os.Bundle;
import android.view.View;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.vo.NewsCatalog;

public class NewspaperCatalogActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("掌上商学院");
		this.setTitleLeftClickable(true);
		setContentView(R.layout.newspaper_catalog);

		// The buttons are looked up after setContentView, which creates them.
		findViewById(R.id.newspager_school_hotel).setOnClickListener(this);
		findViewById(R.id.newspager_school_home).setOnClickListener(this);
		findViewById(R.id.newspager_school_manager).setOnClickListener(this);
		findViewById(R.id.newspager_school_shop).setOnClickListener(this);
		findViewById(R.id.newspager_school_student).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//餐饮酒店
		case R.id.newspager_school_hotel:	
			NewsPaperActivity.gotoActivity(this, new NewsCatalog(125, "餐饮酒店"));
			break;
		//店长培训
		case R.id.newspager_school_shop:
			NewsPaperActivity.gotoActivity(this, new NewsCatalog(126, "店长培训"));
			break;
		//企业管理
		case R.id.newspager_school_manager:
			NewsPaperActivity.gotoActivity(this, new NewsCatalog(128, "企业管理"));
			break;
		//掌上大学
		case R.id.newspager_school_student:
			NewsPaperActivity.gotoActivity(this, new NewsCatalog(129, "掌上大学"));
			break;
		//家教锦囊
		case R.id.newspager_school_home:
			NewsPaperActivity.gotoActivity(this, new NewsCatalog(127, "家教锦囊"));
			break;

		default:
			break;
		}

		// Runs for every click, including the matched ones, after the switch has opened any
		// category.
		super.onClick(v);
	}
}
