package com.talmelia.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.bean.MusicBean;
import com.talmelia.util.SharedPreferencesUtil;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 友盟分享：设置要分享的文字和带链接的图片
 */
public class ShareUtils {

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 默认的分享内容：应用的下载地址
	 */
	public static void shareContent(Activity activity) {
		share(activity.getString(R.string.app_name) + "，测血压、记健康，快来下载吧！",
				new UMImage(activity, R.drawable.app_icon), SharedPreferencesUtil.getShareUrl(activity));
	}

	/**
	 * 截屏存到 SD卡/talmelia/images/fileName；view为null时截取对话框
	 */
	public static boolean shoot(Activity activity, View view, Dialog dialog, String fileName) {
		View v = view != null ? view : dialog.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = v.getDrawingCache();
		try {
			if (bitmap == null) {
				return false;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "talmelia/images");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			v.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * 分享肺活量测试结果
	 */
	public static void postBlowerContent(Activity activity, String num, float percent, String msg, UMImage image) {
		share("我的肺活量是" + num + "，" + msg, image, SharedPreferencesUtil.getShareUrl(activity));
		CommonActivity.mController.openShare(activity, false);
	}

	/**
	 * 分享周/月健康报告
	 */
	public static void postReportContent(Activity activity, String url, String type, String content, UMImage image) {
		if (content == null) {
			content = "month".equals(type) ? "我的健康月报告" : "我的健康周报告";
		}
		if (image == null) {
			image = new UMImage(activity, R.drawable.app_icon);
		}
		share(content + " " + url, image, url);
		CommonActivity.mController.openShare(activity, false);
	}

	/**
	 * 分享歌曲列表中的一首歌
	 */
	public static void postMusicContent(Activity activity, int position) {
		MusicBean song = HomeFragmentActivity.datalist.get(position);
		share("我正在听《" + song.getSongName() + "》，" + song.getSongDes(),
				new UMImage(activity, R.drawable.app_icon), song.getSongUrl());
		CommonActivity.mController.openShare(activity, false);
	}

	private static void share(String content, UMImage image, String url) {
		image.setTargetUrl(url);
		CommonActivity.mController.setShareContent(content);
		CommonActivity.mController.setShareMedia(image);
	}
}
