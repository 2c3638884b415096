/*
 * Shows a local image file scaled to fit the image view and uploads it when the commit button is
 * pressed. gotoActivity passes the file path and the catalog in the intent. onCreate decodes the
 * file at the size ImageUtil works out for the view. onClick builds an HttpMultipartPost for the
 * file with fixed field values. The callbacks show a toast, and the screen closes only when the
 * upload succeeds.
 */
package com.talnolin.ganzhoulife.module.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.module.photo.upload.HttpMultipartPost;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.utils.image.ImageUtil;
import com.talnolin.ganzhoulife.ws.ServiceCallbackListener;

import java.io.File;

public class PhotoPreviewActivity extends BaseActivity {

	private String photoFilePath;

	private String catalog;

	private HttpMultipartPost post;

	private ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLeftClickable(true);
		setContentView(R.layout.photo_preview);
		setTitle("图片预览");
		//取出选中的对象
		Bundle bundle = getIntent().getExtras();
		photoFilePath = bundle.getString("photoFilePath");
		catalog = bundle.getString("catalog");
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageUtil.Size size = ImageUtil.getImageSizeScaleTo(imageView1);
		// Decoding at the view's target size rather than at full resolution keeps the bitmap
		// small.
		Bitmap bitmap = ImageUtil.decode(new File(photoFilePath), size.width, size.height);
		imageView1.setImageBitmap(bitmap);
		findViewById(R.id.commitBtn).setOnClickListener(this);
	}

	public String getCompressPath() {
		String path = CommonUtils.getSDPath() + "/" + BaseActivity.class.getPackage().getName()
				+ "/picture/";
		return path + "/photo" + "/compress";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.commitBtn:
				//upload img
				File file = new File(photoFilePath);
				// The file is checked again on each tap, since it may have been removed after the
				// preview opened.
				if (file.exists()) {
					String themeid = "1";
					String title = "aaaa";
					String remark = "hhhh";
					String address = "珠海";
					String userId = "testuser";
					post = new HttpMultipartPost(context, themeid, title, remark, address,
							userId, photoFilePath, new ServiceCallbackListener() {

								@Override
								public void failure(Object reason) {
									Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
								}

								@Override
								public void callback(Object result) {
									Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
									// Only a successful upload closes the screen; after a failure
									// the user stays here and can press commit again.
									finish();
								}
							});
					post.execute();
				} else {
					Toast.makeText(context, "file not exists", Toast.LENGTH_LONG).show();
				}

				break;
		}
		// The base class gets the click after the commit handling.
		super.onClick(v);
	}

	public static void gotoActivity(Context ctx, String catalog, String photoFilePath) {
		Intent intent = new Intent(ctx, PhotoPreviewActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("catalog", catalog);
		bundle.putString("photoFilePath", photoFilePath);
		//将Bundle添加到intent
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
}
