package com.talmelia.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.talmelia.util.Util;

import java.io.File;

/**
 * 选取图片：拍照（requestCode 10）、相册（20）、裁剪（30）
 */
public class HeadImageUtil {

	public static final String IMAGE_FILE_NAME = "talmelia_photo.jpg";
	public static final String UPLOAD_IMAGE_FILE_NAME = "talmelia_upload.jpg";
	public static final int CAMERA_REQUEST_CODE = 10;
	public static final int ALBUM_REQUEST_CODE = 20;
	public static final int CROP_REQUEST_CODE = 30;

	public static void showDialog(final Activity activity, String title) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto(activity);
						} else {
							pickPhoto(activity);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 拍照，照片存到SD卡根目录的IMAGE_FILE_NAME
	 */
	public static void takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
		activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	public static Uri getPhotoUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	public static void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
	}

	/**
	 * 裁剪成正方形，结果以Bitmap放在extras的"data"里
	 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * 截取中间的正方形并切成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		return Util.getRoundedCornerBitmap(square, size / 2);
	}
}
