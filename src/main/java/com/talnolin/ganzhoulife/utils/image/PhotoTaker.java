/*
 * Offers a two-item dialog for getting a photo. The first item starts a camera app with
 * EXTRA_OUTPUT set to the file fixed at construction, so the shot goes to that file and not into
 * the returned intent. Any other item starts a picker for any image type. The two request codes
 * let onActivityResult tell the answers apart.
 */
package com.talnolin.ganzhoulife.utils.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Lets the user take a photo into dir/fileName (request 95012) or pick one from the gallery
 * (request 94012); the activity gets the result in onActivityResult.
 */
public class PhotoTaker {
	public static final int CAMERA_REQUEST = 95012;
	public static final int GALLERY_REQUEST = 94012;

	private Activity activity;
	private File file;

	public PhotoTaker(Activity activity, String dir, String fileName) {
		this.activity = activity;
		// The path is fixed here, so every camera request made through this instance names the
		// same file.
		this.file = new File(dir, fileName);
	}

	public void doShowDialog() {
		new AlertDialog.Builder(activity).setTitle("上传照片")
				.setItems(new String[] { "启动相机", "从图片库中选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped item's index: 0 starts the camera, and any other
						// index starts the gallery.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, CAMERA_REQUEST);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							activity.startActivityForResult(intent, GALLERY_REQUEST);
						}
					}
				}).show();
	}
}
