package com.talmelia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.util.ComonLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：下载新版本安装包（状态栏显示进度），完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final String TAG = UpdateService.class.getSimpleName();
	private static final int NOTIFY_ID = 2100;
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = -1;

	private NotificationManager notificationMrg;
	private Notification notification;
	private File apkFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		apkFile = new File(Environment.getExternalStorageDirectory(),
				"talmelia/update/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));

		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
		notification.contentView.setTextViewText(R.id.n_title, title);
		showProgress(0);

		new Thread() {
			public void run() {
				handler.sendEmptyMessage(download(downloadUrl) ? DOWNLOAD_COMPLETE : DOWNLOAD_FAIL);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String downloadUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			apkFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[1024];
			long count = 0;
			int lastPercent = 0;
			int ch;
			while ((ch = is.read(buf)) != -1) {
				fos.write(buf, 0, ch);
				count += ch;
				int percent = length > 0 ? (int) (count * 100 / length) : 0;
				if (percent >= lastPercent + 10) {// 每10%更新一次状态栏
					lastPercent = percent;
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
				}
			}
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			ComonLog.e(TAG, "下载失败: " + e);
			return false;
		}
	}

	private void showProgress(int percent) {
		notification.contentView.setTextViewText(R.id.n_text, "当前进度：" + percent + "% ");
		notification.contentView.setProgressBar(R.id.n_progress, 100, percent, false);
		notificationMrg.notify(NOTIFY_ID, notification);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showProgress(msg.arg1);
				break;
			case DOWNLOAD_COMPLETE:
				notificationMrg.cancel(NOTIFY_ID);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				notificationMrg.cancel(NOTIFY_ID);
				Toast.makeText(getApplicationContext(), "下载失败，请检查网络", Toast.LENGTH_LONG).show();
				stopSelf();
				break;
			}
		}
	};
}
