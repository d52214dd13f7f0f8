package com.talmelia.community.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {

	/**
	 * 上传前压缩图片，存到 SD卡/talmelia/UPLOAD_IMAGE_FILE_NAME
	 * @param fromAlbum 相册的图片从uri读取，拍照的从path读取
	 */
	public static void saveBefore(Activity activity, String path, boolean fromAlbum, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try {
			Bitmap bitmap;
			if (fromAlbum) {
				bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
			} else {
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "talmelia");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, HeadImageUtil.UPLOAD_IMAGE_FILE_NAME));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
