/*
 * Robolectric tests for the photo wall, the paged big-image viewer, the capture-or-pick flow and
 * the upload from the preview screen, all run against the Stub server. The wall lays photo i in
 * column i % 2 at row i / 2 and tags that view with i, and clicking it sends the full list plus
 * the index to PhotoDetailActivity. MediaStoreProvider is registered under MediaStore.AUTHORITY,
 * so the list screen's media-store call and queries reach it and return fixed answers. An upload
 * adds one photo to the wall, so a test counts the wall before uploading and looks for the new
 * photo at that index afterwards.
 */
package com.talnolin.ganzhoulife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.photo.PhotoDetailActivity;
import com.talnolin.ganzhoulife.module.photo.PhotoListActivity;
import com.talnolin.ganzhoulife.module.photo.PhotoPreviewActivity;
import com.talnolin.ganzhoulife.module.photo.PhotoViewActivity;
import com.talnolin.ganzhoulife.module.photo.UserPhotoListActivity;
import com.talnolin.ganzhoulife.vo.Photo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends Stub {

	/** The photo wall once loaded: its two columns. */
	private static LinearLayout[] wall(PhotoListActivity photos) {
		// The wall only counts as built once the container holds exactly its two column layouts.
		LinearLayout container = (LinearLayout) photos.findViewById(R.id.waterfall_container);
		Stub.waitFor(() -> container.getChildCount() == 2);
		return new LinearLayout[] { (LinearLayout) container.getChildAt(0), (LinearLayout) container.getChildAt(1) };
	}

	private static int count(LinearLayout[] wall) {
		return wall[0].getChildCount() + wall[1].getChildCount();
	}

	@Test
	public void wallShowsThePhotosInTwoColumnsAndAClickPagesThroughTheBigImages() {
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		LinearLayout[] wall = wall(photos);
		int n = count(wall);
		assertTrue(n >= 3);
		// The left column takes the extra photo when the count is odd: for n = 5, (5 + 1) / 2 = 3
		// photos sit in column 0 and 2 in column 1.
		assertEquals((n + 1) / 2, wall[0].getChildCount());
		for (int i = 0; i < n; i++) {
			// For example, photo 3 is in column 3 % 2 = 1 at row 3 / 2 = 1, and that view's tag is
			// 3.
			assertEquals(i, wall[i % 2].getChildAt(i / 2).getTag());
		}
		Stub.waitFor(() -> Stub.loaded((ImageView) wall[1].getChildAt(0).findViewById(R.id.imageView1)));

		// The first view of column 1 is photo index 1, so the started intent carries selectedIndex
		// 1, and entry 1 of photoList has the big image "files/pic2.png".
		wall[1].getChildAt(0).performClick();
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("selectedIndex", -1));
		assertEquals("files/pic2.png", ((List<Photo>) intent.getSerializableExtra("photoList")).get(1).getBigimage());
		// The controller is kept, not just the activity, so the test can recreate the activity
		// later.
		ActivityController<PhotoDetailActivity> detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
		ViewPager pager = (ViewPager) detail.get().findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// A ViewPager keeps one page on each side of the current one by default, so at item 1 it
		// holds pages 0, 1 and 2.
		pagesLoaded(pager, 3);
		pager.setCurrentItem(2);
		// After the recreate below, the pager comes back at item 2 and holds pages 1 up to min(3,
		// n - 1); with n = 3 that is pages 1 and 2, so 2 children.
		assertEquals(2, pager.getCurrentItem());
		// rotated: the pages come back from the saved state
		pagesLoaded((ViewPager) detail.recreate().get().findViewById(R.id.pager), Math.min(3, n - 1));
	}

	/**
	 * The wait succeeds only when every current child's image has loaded and the child count
	 * equals pages; a pager still adding pages keeps the wait going.
	 */
	private static void pagesLoaded(ViewPager pager, int pages) {
		Stub.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (!Stub.loaded((ImageView) pager.getChildAt(i).findViewById(R.id.imageView1))) {
					return false;
				}
			}
			return pager.getChildCount() == pages;
		});
	}

	/** The media store, which the system asks to scan a camera's output file. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/scanned"));
			return out;
		}

		public boolean onCreate() { return true; }
		/**
		 * Answers null for any uri whose path ends in "gone"; any other uri gets one row holding
		 * "/sdcard/b.jpg" under the projection the caller asked for.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (u.getPath().endsWith("gone")) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(p);
			cursor.addRow(new Object[] { "/sdcard/b.jpg" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoButtonOffersCameraOrGalleryAndWithoutSdCardTheAlert() {
		// The provider and the mounted storage state must be set before the screen starts, because
		// the photo button checks the storage state.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		// the button's word fits in the window's title bar
		Button upload = (Button) photos.findViewById(R.id.photoBtn);
		assertTrue(upload.getHeight() - upload.getPaddingTop() - upload.getPaddingBottom() >= upload.getLineHeight());
		photos.findViewById(R.id.photoBtn).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser starts the camera and item 1 opens the gallery.
		assertArrayEquals(new CharSequence[] { "启动相机", "从图片库中选择" }, shadowOf(choice).getItems());
		shadowOf(choice).clickOnItem(0);
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
		// The result codes tell the two flows apart: 95012 for the camera and 94012 for the
		// gallery.
		assertEquals(95012, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.parse("content://media/scanned"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A camera result comes back with no data; the screen starts the preview with a new file
		// under picture/photo named by 14 digits and ending in .jpg.
		shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent preview = shadowOf(photos).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringExtra("photoFilePath").matches(".*/picture/photo/\\d{14}\\.jpg"));

		photos.findViewById(R.id.photoBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(94012, gallery.requestCode);
		// A file uri gives its own path, a content uri is resolved through the provider's query,
		// and a null cursor starts nothing.
		shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		assertEquals("/sdcard/a.jpg", shadowOf(photos).getNextStartedActivity().getStringExtra("photoFilePath"));
		shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("/sdcard/b.jpg", shadowOf(photos).getNextStartedActivity().getStringExtra("photoFilePath"));
		// Clearing the started intents first ensures the null check below concerns only the "gone"
		// result.
		shadowOf(photos).clearNextStartedActivities();
		shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/gone")));
		assertNull(shadowOf(photos).getNextStartedActivity());

		// With storage removed, the same button shows the no-SD-card alert instead of the chooser.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photos.findViewById(R.id.photoBtn).performClick();
		assertEquals("没有发现SD卡，请插入SD卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static PhotoPreviewActivity preview(String path) {
		// The preview needs both extras; here the catalog is empty and the path points to the
		// photo to upload.
		Intent intent = new Intent().putExtra("catalog", "").putExtra("photoFilePath", path);
		return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
	}

	@Test
	public void previewUploadsThePhotoWhichThenStandsOnTheWall() throws Exception {
		// A temporary copy is uploaded, so that deleting it later leaves stubs/data/files/pic3.png
		// untouched.
		File photo = File.createTempFile("photo", ".jpg");
		Files.copy(new File("stubs/data/files/pic3.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The wall is counted on a fresh list screen before the upload, and the same count is its
		// index once uploaded.
		int before = count(wall(Robolectric.buildActivity(PhotoListActivity.class).setup().get()));

		PhotoPreviewActivity preview = preview(photo.getPath());
		assertNotNull(((ImageView) preview.findViewById(R.id.imageView1)).getDrawable());
		preview.findViewById(R.id.commitBtn).performClick();
		// A successful upload finishes the preview and shows the 上传成功 toast.
		Stub.waitFor(preview::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		LinearLayout[] wall = wall(photos);
		assertEquals(before + 1, count(wall));
		// The new photo sits at index before: for before = 4 it is row 2 of column 0.
		wall[before % 2].getChildAt(before / 2).performClick();
		Photo uploaded = ((List<Photo>) shadowOf(photos).getNextStartedActivity().getSerializableExtra("photoList")).get(before);
		// The small image the server now serves must match the uploaded file byte for byte.
		try (InputStream in = new URL("http://" + System.getProperty("ganzhoulife.server") + "/" + uploaded.getSmallimage()).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void failedUploadAndMissingFileShowTheirToasts() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.copy(new File("stubs/data/files/pic3.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		PhotoPreviewActivity preview = preview(photo.getPath());
		// The server goes down after the preview is built, so only the upload fails; the preview
		// stays open with the 上传失败 toast.
		Stub.start().setDown(true);
		preview.findViewById(R.id.commitBtn).performClick();
		Stub.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(preview.isFinishing());

		// With the file gone, the click shows the "file not exists" toast at once, without any
		// wait.
		photo.delete();
		preview.findViewById(R.id.commitBtn).performClick();
		assertEquals("file not exists", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoViewAndUserPhotoListShowTheirLayouts() {
		assertNotNull(Robolectric.buildActivity(PhotoViewActivity.class).setup().get().findViewById(R.id.imageView1));
		UserPhotoListActivity user = Robolectric.buildActivity(UserPhotoListActivity.class).setup().get();
		// The user photo list's content view has a GridView as its first child.
		assertTrue(((android.view.ViewGroup) user.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.GridView);
	}
}
