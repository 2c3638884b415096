/*
 * Shows a swipeable pager of server photos that opens at the tapped photo. gotoActivity puts the
 * photo list and the start index into the intent. onCreate reads them back, sets up the shared
 * image loader and display options, and gives the pager an adapter that makes one fragment per
 * photo. Each fragment loads its photo's big image through the activity's own imageLoader and
 * options fields. So onCreate must assign both fields before the pager is given its adapter,
 * because pages are built after that point.
 */
package com.talnolin.ganzhoulife.module.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cjship.hkx.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.vo.Photo;

import java.io.Serializable;
import java.util.List;

public class PhotoDetailActivity extends FragmentActivity {

	/**
	 * Every callback is empty, so changing pages has no effect beyond the pager's own scrolling.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	private int selectedIndex;
	private List<Photo> photoList;
	private ImageView imageView1;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_detail_pager);
		setTitle("图片预览");

		//取出选中的对象
		Bundle bundle = getIntent().getExtras();
		// The cast works only because gotoActivity stored a List that is also Serializable; a
		// missing extra gives null here and the adapter then fails on size().
		photoList = (List<Photo>) bundle.getSerializable("photoList"); //读出图片内容	
		selectedIndex = bundle.getInt("selectedIndex");

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();

		// Every screen that displays images first initialises the same singleton with the default
		// configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		photoDetailPagerAdapter = new PhotoDetailPagerAdapter(getSupportFragmentManager(),
				photoList);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(photoDetailPagerAdapter);
		pager.setOnPageChangeListener(new MyPageChangeListener());
		// This must come after setAdapter, because the pager has no pages to select until then;
		// selectedIndex is the position the caller passed.
		pager.setCurrentItem(selectedIndex);

	}

	class PhotoDetailPagerAdapter extends FragmentPagerAdapter {

		private List<Photo> photos;

		public PhotoDetailPagerAdapter(FragmentManager fm, List<Photo> photos) {
			super(fm);
			this.photos = photos;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
			// so each photo's fragment is created once and then reused.
			return new PhotoDetailFragment(photoList.get(position));
		}

		@Override
		public int getCount() {
			// The page count comes from the list given to the constructor; in onCreate this is the
			// same list the activity holds.
			return photos.size();
		}
	}

	/**
	 * Uses the enclosing activity's imageLoader and options, so it can only be shown in that
	 * activity. The photo travels in the arguments, which the fragment manager restores.
	 */
	@SuppressLint("ValidFragment")
	public static class PhotoDetailFragment extends Fragment {

		private Photo photo;

		/**
		 * The framework needs this no-argument constructor to recreate the fragment; the photo
		 * still comes from the arguments, not from a field.
		 */
		public PhotoDetailFragment() {
		}

		public PhotoDetailFragment(Photo photo) {
			super();
			Bundle arguments = new Bundle();
			arguments.putSerializable("photo", photo);
			setArguments(arguments);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The photo is read again from the arguments each time the view is built, so a
			// recreated fragment gets it too.
			photo = (Photo) getArguments().getSerializable("photo");
			PhotoDetailActivity activity = (PhotoDetailActivity) getActivity();
			View view = inflater.inflate(R.layout.photo_detail, null);
			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			// The URL is the server base path followed by the photo's big-image path; ic_empty is
			// shown while the image loads, when the URI is empty and on failure.
			activity.imageLoader.displayImage(CommonUtils.serverBasePathUrl + photo.getBigimage(),
					imageView1, activity.options);

			return view;
		}
	}

	private ViewPager pager;

	private PhotoDetailPagerAdapter photoDetailPagerAdapter;

	public static void gotoActivity(Context ctx, List<Photo> photoList, int selectedIndex) {
		Intent intent = new Intent(ctx, PhotoDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("selectedIndex", selectedIndex);
		// The cast throws if the caller's List implementation is not Serializable.
		bundle.putSerializable("photoList", (Serializable) photoList);
		//将Bundle添加到intent
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
}
