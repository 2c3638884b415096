/*
 * Loads the server's photo list in the background and lays the thumbnails out as a two-column
 * waterfall; tapping a thumbnail opens the detail pager at that photo. photoList is the shared
 * state: the background task fills it, and both the layout step and the click handlers read it.
 * The button in the custom title bar starts a camera or gallery pick through PhotoTaker.
 * onActivityResult then turns the result into a local file path and passes it to the preview
 * screen for upload. takePic stores the camera's target file first, so onActivityResult can find
 * that file after the capture.
 */
package com.talnolin.ganzhoulife.module.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.image.PhotoTaker;
import com.talnolin.ganzhoulife.vo.GetPhotoListResponse;
import com.talnolin.ganzhoulife.vo.Photo;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServices;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoListActivity extends BaseActivity {

	/**
	 * This adapter fills a grid from the list it is given, showing each photo's small image; the
	 * waterfall below builds its views directly.
	 */
	class PhotoGridAdapter extends ArrayAdapter<Photo> {
		private LayoutInflater inflater;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		List<Photo> photoList;

		public PhotoGridAdapter(Context context, int textViewResourceId, List<Photo> objects) {
			super(context, textViewResourceId, objects);
			// getSystemService here is the enclosing activity's method.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			this.photoList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A view is inflated only when there is none to recycle; a recycled view is given the
			// new position's image.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_list_item, null);

			}
			final Photo photo = photoList.get(position);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			imageLoader.displayImage(CommonUtils.serverBasePathUrl + photo.getSmallimage(),
					imageView, options);

			return convertView;
		}

	}

	private String[] photoType = { "启动相机", "从图片库中选择" };
	private int selectedPhotoType = 0;
	/**
	 * columnCount sets both the number of columns built and how the screen width is split between
	 * them.
	 */
	private int columnCount = 2; //列数
	private int itemWidth; //每个图片的宽度

	private GridView gridView1;
	private TextView photoTv;
	private View photoBtn;
	private PhotoTaker photoTaker;
	private File savedPhotoFile;
	private List<Photo> photoList;

	private LinearLayout waterfallContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_list);

		waterfallContainer = (LinearLayout) findViewById(R.id.waterfall_container);
		Display display = getWindowManager().getDefaultDisplay(); //获取屏幕宽度 
		// For example, a screen 720 px wide with two columns gives 720 / 2 - 4 = 356 px per
		// column.
		itemWidth = display.getWidth() / columnCount - 4;//横向计算图片大小
		photoList = new ArrayList<Photo>();
		getPhotoList();
	}

	public void getPhotoList() {

		// Without a network, no task runs and the screen stays empty.
		if (CommonUtils.isNetworkAvailable(context)) {

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					GanzhouLifeServices svr = new GanzhouLifeServices();
					GetPhotoListResponse response = svr.getPhotoList();
					// The list is replaced off the main thread; response.getPhotoList() must not
					// be null, or addAll throws.
					photoList.clear();
					photoList.addAll(response.getPhotoList());

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					//初始化每列
					ArrayList<LinearLayout> waterfallItems = new ArrayList<LinearLayout>();
					// Builds one vertical column for each columnCount, each itemWidth wide, all
					// added to the container in order.
					for (int i = 0; i < columnCount; i++) {
						LinearLayout itemLayout = new LinearLayout(PhotoListActivity.this);
						LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						itemLayout.setOrientation(LinearLayout.VERTICAL);
						itemLayout.setLayoutParams(itemParam);
						waterfallItems.add(itemLayout);
						waterfallContainer.addView(itemLayout);
					}

					// j cycles through the columns, so photo i goes into column i % columnCount;
					// with two columns, photos 0, 2, 4 go left and 1, 3, 5 go right.
					int j = 0;
					for (int i = 0; i < photoList.size(); i++) {
						Photo photo = photoList.get(i);
						View item = LayoutInflater.from(PhotoListActivity.this).inflate(
								R.layout.photo_list_item, null);
						ImageView imageView = (ImageView) item.findViewById(R.id.imageView1);
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.ic_empty)
								.showImageForEmptyUri(R.drawable.ic_empty)
								.showImageOnFail(R.drawable.ic_empty)
								.cacheInMemory()
								.cacheOnDisc()
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
						imageLoader.displayImage(
								CommonUtils.serverBasePathUrl + photo.getSmallimage(), imageView,
								options);
						if (j >= columnCount)
							j = 0;
						waterfallItems.get(j++).addView(item);
						// The tag holds the photo's list index, so one listener pattern can tell
						// which photo was tapped.
						item.setTag(i);
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The tag is read back as an index into photoList, which is also
								// the page the detail pager opens on.
								Integer idx = Integer.valueOf(v.getTag().toString());
								PhotoDetailActivity.gotoActivity(PhotoListActivity.this, photoList,
										idx);
							}
						});

					}

				}

			};
			task.execute();
		}
	}

	@Override
	public void buildCutomeTitle() {
		// The custom title feature has to be requested before content is set, and the title layout
		// is attached after that.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.photolist_title_bar);

		photoTv = (TextView) findViewById(R.id.photoTv);
		photoBtn = findViewById(R.id.photoBtn);
		// The button click goes to this activity's onClick.
		photoBtn.setOnClickListener(this);
	}

	/**
	 * 获取照片保存文件
	 */
	public File getSavedPhotoFile() {
		Date pictureTime = new Date();
		// The name is the capture time to the second (14 digits), so two captures in the same
		// second map to the same file.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sf.format(pictureTime);
		File myCaptureFile = new File(getSavePath() + "/" + fileName + ".jpg");
		// Missing parent directories are created, so the camera can write the file.
		if (!myCaptureFile.getParentFile().exists())
			myCaptureFile.getParentFile().mkdirs();
		return myCaptureFile;
	}

	private void takePic() {

		// The file is kept in a field, because the camera result only reports success, and
		// onActivityResult reads the path from here.
		savedPhotoFile = getSavedPhotoFile();
		photoTaker = new PhotoTaker(this, savedPhotoFile.getParent(), savedPhotoFile.getName());
		photoTaker.doShowDialog();

	}

	public String getSavePath() {
		String path = CommonUtils.getSDPath() + "/" + BaseActivity.class.getPackage().getName()
				+ "/picture/";
		return path + "/photo";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photoBtn: //=============================================================上传图片
				String sdpath = CommonUtils.getSDPath();
				// A null SD root means there is no card, so no capture starts and an alert is
				// shown instead.
				if (sdpath != null) {
					takePic();
				} else {
					showAlertDialog("读取SD卡错误", "没有发现SD卡，请插入SD卡");
				}
				break;
		}

		// The base class still gets every click after this activity's own ids are handled.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that were cancelled or failed are ignored and no preview opens.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
				case PhotoTaker.CAMERA_REQUEST: // picture taken with the camera
					// The camera writes to savedPhotoFile, which takePic sets before the capture
					// starts.
					filePath = savedPhotoFile.getPath();
					break;
				case PhotoTaker.GALLERY_REQUEST: // picture picked from the gallery
					Uri dataUri = data.getData();
					if (dataUri != null) {

						// A content URI is looked up in MediaStore's DATA column to get a file
						// path, while a file URI already holds the path.
						if (dataUri.getScheme().trim().equalsIgnoreCase("content")) {
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							Cursor cursor = getContentResolver().query(dataUri,
									filePathColumn, null, null, null);
							if (cursor != null) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								// moveToFirst is false for an empty result, and the column index
								// is negative when the column is missing; either way filePath
								// stays null.
								if (cursor.moveToFirst() && columnIndex >= 0) {
									filePath = cursor.getString(columnIndex);
								}
								cursor.close();
							}
						} else if (dataUri.getScheme().trim().equalsIgnoreCase("file")) {
							filePath = dataUri.getPath();
						}
					}
					break;
				default:
					break;
			}
			// The preview opens with an empty catalog for any OK result that gave a file. filePath
			// stays null when the request code or scheme was not handled or the gallery found no
			// file, and then no preview opens.
			if (filePath != null) {
				PhotoPreviewActivity.gotoActivity(this, "", filePath);
			}
		}
	}
}
