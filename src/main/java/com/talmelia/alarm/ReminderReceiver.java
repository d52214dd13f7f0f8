/*
 * Turns a reminder broadcast into a status-bar notification. It parses the comma-separated config
 * text from the intent into person, medicine, dose and reminder type, then builds a medicine or a
 * measurement title and message. Nothing is shown when the matching switch from
 * SharedPreferencesUtil is off. Tapping the notification opens ReminderDetailsActivity with the
 * same config text.
 */
package com.talmelia.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;

import java.util.Random;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean medicineStatus = SharedPreferencesUtil.getMedicineRemind(context);
		boolean measureStatus = SharedPreferencesUtil.getMeasureRemind(context);
		
		Class<?> cls=null;
		try {
			// If the class cannot be loaded, cls stays null and the PendingIntent below is built
			// without it.
			cls = Class.forName("com.talmelia.alarm.ReminderDetailsActivity");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		String config = intent.getStringExtra("reminder_config_text");
		ComonLog.d("ZDY", config.toString());
		
		// The config needs at least seven comma-separated "key=value" fields; only fields 0, 1, 2
		// and 6 are read.
		String configs[] = config.split(",");
		String personName = configs[0].trim();
		// Keeps the text after the first '=', so " k=v " trims to "k=v" and yields "v"; a field
		// with no '=' gives an empty string.
		int index = personName.indexOf("=");
		if(index>=0)personName = personName.substring(index+1);
		else personName ="";
		String medicine = configs[1].trim();
		index = medicine.indexOf("=");
		if(index>=0)medicine = medicine.substring(index+1);
		else medicine = "";
		String medicineNumber = configs[2].trim();
		index = medicineNumber.indexOf("=");
		if(index>=0)medicineNumber = medicineNumber.substring(index+1);
		else medicineNumber = "";
		String remindType = configs[6].trim();
		index = remindType.indexOf("=");
		if(index>=0)remindType = remindType.substring(index+1);
		else remindType = "";
		ComonLog.d("ZDY", remindType.toString());
		
		String title ;
		String msg;
		
		// "0" selects the medicine reminder; any other value, empty included, selects the
		// measurement reminder.
		if(remindType.trim().equals("0")){
			title = TalmeliaApplication.getSharedApplication().getString(R.string.k_medicine_remind_msg_title);
			msg = personName+"："+"请及时服药,药品名:"+medicine+",计量:"+medicineNumber;
			ComonLog.d("ZDY", "--medicineStatus-->"+medicineStatus);
			// The switch is checked only after the message is built, so a disabled type returns
			// before anything is posted.
			if(!medicineStatus)return;
		}else{
			ComonLog.d("ZDY", "--measureStatus-->"+measureStatus);
			title = TalmeliaApplication.getSharedApplication().getString(R.string.k_measure_remind_msg_title);
			msg = personName+"："+"请及时做检测!";
			if(!measureStatus)return;
		}
		
		int id = intent.getIntExtra("reminder_id", 0);
		
	 	Notification notification = new Notification();
	 	notification.defaults |= Notification.DEFAULT_LIGHTS;           //默认灯光
	 	notification.defaults |= Notification.DEFAULT_SOUND;       //默认声音
	 	notification.defaults |= Notification.DEFAULT_VIBRATE;      //默认震动
	 	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	 	
	 	notification.tickerText = msg;//显示在状态栏上的文字，有这行则当 Notification 到达手机时在当前状态栏会有一个滚动文字的提示。 
	 	
	 	notification.icon=R.drawable.app_icon;//设置状态栏里面的图标（小图标）（必须设置） 
	 
	 	PendingIntent activity = null;
	 	if(cls!=null){
	 		Intent mIntent = new Intent(context, cls);
		 	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 	
		 	mIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		 	mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		 	mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 	mIntent.putExtra("reminder_config_text",config);
		 	
		 	// id is the request code, so with FLAG_UPDATE_CURRENT a later reminder with the same
		 	// id refreshes the extras of the earlier PendingIntent.
		 	activity =PendingIntent.getActivity(context, id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
	 	}else{
	 		activity =PendingIntent.getActivity(context, id, null, PendingIntent.FLAG_UPDATE_CURRENT);
	 	}
		
		//设置通知的标题和内容
		notification.setLatestEventInfo(context, title, msg,  
		         activity);  
		 NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		 // A random id keeps each reminder as its own notification rather than replacing a
		 // previous one.
		 manager.notify(new Random().nextInt(), notification); 
	}
}
