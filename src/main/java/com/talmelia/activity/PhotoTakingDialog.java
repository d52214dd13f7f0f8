package com.talmelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.community.util.HeadImageUtil;

import java.io.FileNotFoundException;

/**
 * 拍照或从相册选取头像，needCrop时再裁剪；图片以Bitmap放在返回Intent的"data"里
 */
public class PhotoTakingDialog extends Activity implements View.OnClickListener {

	private boolean needCrop;

	// 返回Intent中Bitmap的最大字节数，需小于Binder事务缓冲区(1MB)
	private static final int MAX_RESULT_BYTES = 512 * 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_taking_dialog);
		needCrop = getIntent().getBooleanExtra("needCrop", false);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_photo_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			HeadImageUtil.takePhoto(this);
			break;
		case R.id.btn_pick_photo:
			HeadImageUtil.pickPhoto(this);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		switch (requestCode) {
		case HeadImageUtil.CAMERA_REQUEST_CODE:
			onPhoto(HeadImageUtil.getPhotoUri());
			break;
		case HeadImageUtil.ALBUM_REQUEST_CODE:
			onPhoto(data.getData());
			break;
		case HeadImageUtil.CROP_REQUEST_CODE:
			returnBitmap((Bitmap) data.getExtras().getParcelable("data"));
			break;
		}
	}

	private void onPhoto(Uri uri) {
		if (needCrop) {
			HeadImageUtil.cropPhoto(this, uri);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
			while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) * 4 > MAX_RESULT_BYTES) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			returnBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}

	private void returnBitmap(Bitmap bitmap) {
		Intent intent = new Intent();
		intent.putExtra("data", bitmap);
		setResult(RESULT_OK, intent);
		finish();
	}
}
