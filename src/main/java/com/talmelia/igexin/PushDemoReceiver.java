package com.talmelia.igexin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import cn.kang.hypotension.R;

import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.isEmpty()) {
			return;
		}
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			if (payload != null) {
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				if (data != null && data.startsWith("openHealthTip_")) {
					String[] dataArray = data.split("_");
					if (dataArray != null && dataArray.length == 4) {
						// 接收的数据是 openHealthTip_title_summary_p1
						showNotification(context, ".activity.HealthTipsDetailActivity",
								dataArray[1], dataArray[2], dataArray[3]);
					} else if (dataArray != null && dataArray.length == 3) {
						// 跳转到新闻列表界面
						showNotification(context, ".activity.HealthTipsActivity",
								dataArray[1], dataArray[2], "");
					}
				}
			}
			break;

		case 10002:
			// 获取ClientID（CID）
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			String cid = bundle.getString("clientid");
			SharedPreferencesUtil.setPushClientId(context, cid);
			new Thread() {
				@Override
				public void run() {
					super.run();
					String url = Util.getServerUrl(context) + "/" + context.getResources().getString(R.string.upload_getui_clientid);
					url +=  cid;
					url = url.trim();
					Util.uploadClientId(url);
				}
			}.start();
			break;

		default:
			break;
		}
	}

	private void showNotification(Context context, String targetclass1,
			String text, String title, String p1) { // 生成Notification对象
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.app_icon,text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 表示用户单击后 状态栏的图标会自动消失。
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		CharSequence contentTitle = text;
		CharSequence contentText = title;
		Intent notificationIntent = new Intent();
		ComponentName componetName = new ComponentName(context.getPackageName(), context.getPackageName() + targetclass1);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.putExtra("push_id", p1);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setComponent(componetName);

		if (p1 != null && !"".equals(p1)) {
			PendingIntent contentItent = PendingIntent.getActivity(context, Integer.parseInt(p1),notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,contentItent);
			notificationManager.notify(Integer.parseInt(p1), notification); // 把Notification传递给NotificationManager
		} else {
			PendingIntent contentItent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,contentItent);
			notificationManager.notify(0, notification); // 把Notification传递给NotificationManager
		}
	}

	private void clearNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);// 清除通知栏失败信息
	}
}
