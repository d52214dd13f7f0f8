/*
 * Static factories build the app's popup dialogs: a one-button notice, a confirm-to-exit box, a
 * lung-capacity result with share and retry, a retry/cancel prompt, and forms to bind a phone
 * number or unbind a third-party account. Each factory inflates its own layout into a Dialog,
 * wires the button listeners and returns the dialog unshown, so the caller must call show().
 * Dialogs that do network work fetch on a new background thread and report back only through the
 * caller's Handler as a Message with a numeric what code. The caller's handler must tell those
 * codes apart.
 */
package com.talmelia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.share.ShareUtils;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.json.JSONObject;

public class DialogController {

	
	/**
	 * Tapping OK only dismisses the dialog. The back key also closes it because it is cancelable.
	 */
	public static Dialog createOKDialog(final Context context,String msg) {

		final Dialog loadingDialog = new Dialog(context,
				R.style.ok_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context)
				.inflate(R.layout.ok_dialog, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		
		Button spaceshipImage = (Button) v.findViewById(R.id.dialog_ok);
		TextView tipTextView = (TextView) v.findViewById(R.id.content_tip);
		
		tipTextView.setText(msg);
		spaceshipImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	/**
	 * Percent and msg are passed on unchanged to ShareUtils.postBlowerContent when the user
	 * shares. Retry is sent to mHandler as code 13, the same code BlowerTimeDialog sends.
	 */
	public static Dialog BlowerShareDialog(final Activity context,final String num ,final float Percent,final String msg,final Handler mHandler) {

		final Dialog loadingDialog = new Dialog(context,
				R.style.ok_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context)
				.inflate(R.layout.blower_share_dialog, null);
		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.dialog_view);
		// The card is 100 px narrower than the screen width stored in TalmeliaApplication; with a
		// 1080 px screen it is 980 px wide.
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				  TalmeliaApplication.screen_width-100, RelativeLayout.LayoutParams.WRAP_CONTENT));
		Button share = (Button) v.findViewById(R.id.share_bar);
		Button moreTime = (Button) v.findViewById(R.id.more_time);
		TextView blowe_num = (TextView) v.findViewById(R.id.blowe_num);
		TextView blowe_msg = (TextView) v.findViewById(R.id.result_text);
        blowe_num.setText(num);
        blowe_msg.setText(msg);
        int ProductID = ChannelUtil.getProductID(context);
        // Only the lowest bit of the product ID decides whether sharing is offered. A product ID
        // of 6 gives 0 and hides the button; 7 gives 1 and shows it.
        int currentId = ProductID & 0x00000001;
		if (currentId == 0){
			share.setVisibility(View.GONE);
        }else {
        	share.setVisibility(View.VISIBLE);
        }
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsFactory.getAnalyser().onEvent(
						context,
						KangAnalyticsEventFactory.getMultiLabelEvent(
								KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "肺活量", "肺活量测试分享"));
				String img = "";
				UMImage mUMImgBitmap;
				// ShareUtils.shoot is asked for an image named report.png. The file is then looked
				// for under talmelia/images on external storage.
				if (ShareUtils.shoot(context, null, loadingDialog,
						"report.png")) {

					File file = new File(Environment
							.getExternalStorageDirectory(),
							"talmelia/images/report.png");
					if (file.exists()) {
						img = file.getAbsolutePath();
					}
					// If the capture fails or no file is found, the app icon is shared instead, so
					// postBlowerContent always gets an image.
					if (img != null && !img.isEmpty()) {
						mUMImgBitmap = new UMImage(context, img);
					}else {
						mUMImgBitmap = new UMImage(context,R.drawable.app_icon);
					}
					loadingDialog.dismiss();
				} else {
					mUMImgBitmap = new UMImage(context,R.drawable.app_icon);
					
					loadingDialog.dismiss();
				}
				loadingDialog.dismiss();
				// The dialog is dismissed before the share request runs, so the share screen is
				// not covered by this popup.
				ShareUtils.postBlowerContent(context, num, Percent, msg, mUMImgBitmap);
			}
		});
		moreTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				AnalyticsFactory.getAnalyser().onEvent(
						context,
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.VitalCapacityRetry));
				mHandler.sendEmptyMessage(13);
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	/**
	 * The alert cannot be cancelled, so the user must pick one of the two buttons. The button
	 * labelled 确定 sends code 13 and the one labelled 取消 sends code 15, after dismissing the
	 * dialog.
	 */
	public static Dialog BlowerTimeDialog(final Activity context,String tip,final Handler mHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	 builder.setMessage(tip);
         builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {

             public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();
            	 mHandler.sendEmptyMessage(13);
             }
         });

         builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

             public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();
            	 mHandler.sendEmptyMessage(15);
             }
         });
         AlertDialog alertDialog = builder.create();
         // The window type is changed after create() and before the caller shows the dialog. It
         // must be set before show().
         alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
         alertDialog.setCancelable(false);
         alertDialog.onWindowFocusChanged(true);
         return alertDialog;
	}
	
	/**
	 * getsmsurl must contain the placeholder {mobile}. saveUrl must already carry a query string,
	 * because parameters are added after an ampersand.
	 */
	public static Dialog BindNewMobileDialog(final Context context ,final String oldmobile,final String getsmsurl,final String saveUrl,
			final Handler mHandler) {

		final Dialog loadingDialog = new Dialog(context,
				R.style.ok_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context)
				.inflate(R.layout.bind_mobile_dialog, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				 TalmeliaApplication.screen_width-100, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		final TextView get_yanzhengma = (TextView) v.findViewById(R.id.get_yanzhengma);
		final TextView bindOk = (TextView) v.findViewById(R.id.bind_mobile_ok);
		final TextView bind_mobiletip = (TextView) v.findViewById(R.id.bind_mobiletip);
		final EditText mobile = (EditText) v.findViewById(R.id.mobile);
		final EditText yanzhengma = (EditText) v.findViewById(R.id.yanzhengma);
		System.out.println("saveUrl:" + saveUrl);
		// A non-empty oldmobile pre-fills the field and switches the heading to the change-number
		// text. Without it, the plain bind text is shown.
		if (oldmobile!=null&&!oldmobile.isEmpty()){
			mobile.setText(oldmobile);
			bind_mobiletip.setText("您申请更换绑定手机号！");
		}else {
			bind_mobiletip.setText("您申请绑定手机号！");
		}
		
		get_yanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String inputMobile = mobile.getText().toString();
				// An empty field is ignored with no message. A number equal to oldmobile is
				// refused before any request is made.
				if (inputMobile==null||inputMobile.isEmpty()){
				}else if (inputMobile.equals(oldmobile)){
					Toast.makeText(context, "新旧手机号一致，无需更新！",
							Toast.LENGTH_SHORT).show();
				}else if (Util.isTelePhoneNumber(inputMobile)){
					Toast.makeText(context, "正在获取验证码...", 3).show();
        	    	new Thread(){
        	    		 public void run() {
        	    			 try {
        	    				 System.out.println("获取验证："+getsmsurl.replace("{mobile}", inputMobile));
        	    				 // For a getsmsurl ending in ?m={mobile}, the typed number
        	    				 // replaces the placeholder in the query string.
        	    				 JSONObject result = Util.getContent(getsmsurl.replace("{mobile}", inputMobile));
        	    				 Message mMsg = new Message();
        	    				 mMsg.obj = result;
        	    				 // Both outcomes carry the JSON result in obj: 5025 when
        	    				 // Util.isSuccessful accepts it, 5026 otherwise. If the request
        	    				 // throws, the stack trace is printed and no message is sent, so
        	    				 // the handler hears nothing.
        	    				 if (Util.isSuccessful(result)){
        	    					 mMsg.what = 5025;
        	    				 }else {
             						mMsg.what = 5026;
             					}
     	    					 mHandler.sendMessage(mMsg);
        	    			 } catch (Exception e) {
        	    					e.printStackTrace();
        	    			 }
        	    		 }
        	    	}.start();
				}else {
					Toast.makeText(context, "您输入的手机号格式不正确，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		bindOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same empty and unchanged-number checks are repeated here, because the user
				// can edit the field after asking for a code.
				final String inputMobile = mobile.getText().toString();
				final String inputYanzheng = yanzhengma.getText().toString();
				if (inputMobile==null||inputMobile.isEmpty()){
				}else if (inputMobile.equals(oldmobile)){
					Toast.makeText(context, "新旧手机号一致，无需更新！",
							Toast.LENGTH_SHORT).show();
				}else if (Util.isTelePhoneNumber(inputMobile)){
					if (inputYanzheng==null||inputYanzheng.isEmpty()){
						Toast.makeText(context, "验证码不能为空，请输入！",
								Toast.LENGTH_SHORT).show();
					}else {
						// With saveUrl "…?uid=1", number N and code C, the request becomes
						// "…?uid=1&mobile=N&validateCode=C".
						final String requestUrl=saveUrl + "&mobile=" + inputMobile+ "&validateCode=" + inputYanzheng;
						// log without the verification code
						System.out.println("更改："+saveUrl + "&mobile=" + inputMobile);
						Toast.makeText(context, "正在保存...",Toast.LENGTH_LONG).show();
        	    			new Thread(){
        	    				 public void run() {
        	    					try {
        	    					  JSONObject result = Util.getContent(requestUrl);
        	    					  Message mMsg = new Message();
        	    					 if (Util.isSuccessful(result)){
        	    						 // On success obj holds the new number string rather than
        	    						 // the JSON, so the handler can store it directly. On
        	    						 // failure (5028) obj is the JSON result.
        	    						 mMsg.obj = inputMobile;
        	    						 mMsg.what = 5027;
        	    					 }else {
        	    						 mMsg.obj = result;
        	    						 mMsg.what = 5028;
        	    					 }
        	    					 mHandler.sendMessage(mMsg);
        	    					} catch (Exception e) {
         	    					e.printStackTrace();
         	    					}
        	    				 }
        	    			}.start();
					}
				}else {
					Toast.makeText(context, "您输入的手机号格式不正确，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadingDialog.setCancelable(true);
		// Unlike the other custom dialogs, this one also closes on a tap outside it, which drops
		// whatever the user has typed.
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	/**
	 * tip is not applied to tv_tip. The url is requested as-is on a background thread.
	 */
	public static Dialog UnBindThirdDialog(final Context context,String tip,final String url,final Handler mHandler) {

		final Dialog loadingDialog = new Dialog(context,
				R.style.ok_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context)
				.inflate(R.layout.unbind_third_dialog, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				 TalmeliaApplication.screen_width-100, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView view = (TextView) v.findViewById(R.id.tv_tip);
		Button dialog_ok = (Button) v.findViewById(R.id.dialog_ok);
		Button dialog_cancel = (Button) v.findViewById(R.id.dialog_cancel);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK leaves the dialog open. Only Cancel closes it here, so closing after the
				// request is up to the handler that receives 5031 or 5032.
				Toast.makeText(context, "正在解除...", Toast.LENGTH_LONG).show();
	    			new Thread(){
	    				public void run() {
	    					try {
								JSONObject result = Util.getContent(url);
								Message mMsg = new Message();
									// Both branches put the JSON result in obj and differ only in
									// the what code: 5031 when Util.isSuccessful passes, 5032 when
									// it fails.
									if (Util.isSuccessful(result)){
									mMsg.obj = result;
									mMsg.what = 5031;
								}else {
									mMsg.obj = result;
									mMsg.what = 5032;
								}
								mHandler.sendMessage(mMsg);
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				}	
	    			}.start();
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	public static Dialog createExitDialog(final Context context,String msg) {

		final Dialog loadingDialog = new Dialog(context,
				R.style.ok_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context)
				.inflate(R.layout.exits_dialog, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		
		Button spaceshipImage = (Button) v.findViewById(R.id.dialog_ok);
		Button cancle = (Button) v.findViewById(R.id.dialog_cancle);
		TextView tipTextView = (TextView) v.findViewById(R.id.content_tip);
		
		tipTextView.setText(msg);
		spaceshipImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				loadingDialog.dismiss();
				// The host screen is finished only when the context is an Activity. For any other
				// context, OK just closes the dialog.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	/**
	 * 功能描述：生成交易时间
	 */
	private static String buildTransaction(final String type) {
		// The type is used as a prefix on the current epoch milliseconds. For type "img" at
		// 1700000000000 this gives "img1700000000000", and a null type yields the bare millisecond
		// count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	
}
