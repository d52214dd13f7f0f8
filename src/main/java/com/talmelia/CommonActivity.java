/*
 * Base screen for the app's activities. onCreate sends the user back to LogoActivity when the
 * application is not loaded, fixes the window style, registers the activity in the application's
 * activity list (onDestroy removes it) and records screen size, version code and QQ auth in static
 * fields. The rest are helpers that subclasses call: JSON cache files read and written in two
 * cache directories, fields read from the login user JSON, error toasts looked up through
 * RequestStatus, and a single progress dialog. Dialogs route to LoginActivity or the home screen,
 * a double back press finishes every registered activity and then ends the process through a
 * delayed static handler, and background services are started only when the network, token and
 * running state allow it.
 */
package com.talmelia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.channel.Channel;
import com.talmelia.services.StepService;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.services.SyncReminderService;
import com.talmelia.services.SyncStepService;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.services.UploadStepService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.DialogController;
import com.talmelia.util.NetUtils;
import com.talmelia.util.RequestStatus;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.auth.QQAuth;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose hooks getCacheFile, backToMain, handleActivityResult and handleKeyDown do
 * nothing here, so a subclass only gets behaviour from the ones it overrides.
 */
public abstract class CommonActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final String TAG = CommonActivity.class.getSimpleName();
	protected ProgressDialog progressDlg = null;
	/**
	 * Set to this in onCreate, so it is null before onCreate runs.
	 */
	public Context context;
	/**
	 * Static and shared by all screens, rewritten by initVersion on every onCreate; it stays 0
	 * until a package lookup succeeds.
	 */
	public static int localVersion = 0;

	/**
	 * Created once when the class loads and shared by every instance.
	 */
	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Replaced with a new instance each time any subclass runs onCreate.
	 */
	public static QQAuth mQQAuth;

	/**
	 * A single-button dialog whose button sets Constants.login to 1 and opens LoginActivity with
	 * QQ login extras. The channel code is added only when the application has a channel. The
	 * activity is started through this activity, not through the context the dialog is built on.
	 */
	public void showQQOkDialog(final Context context, String str,
			final boolean isFirst) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(str);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constants.login = 1;
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("QQaction", "login");
				Channel channel = TalmeliaApplication.getSharedApplication()
						.getChannel();
				if (channel != null)
					intent.putExtra("channel", channel.code);
				intent.putExtra("isFirst", isFirst);
				intent.putExtra("from_page", "LogoActivity");
				intent.putExtra("dialogName", "QQDialog");
				startActivity(intent);

			}
		});
		AlertDialog alert = builder.create();
		// The system-alert window type lets the dialog show above other windows, but it needs the
		// SYSTEM_ALERT_WINDOW permission. setCancelable(false) leaves the button as the only way
		// out.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCancelable(false);
		alert.onWindowFocusChanged(true);
		alert.show();
	}

	/**
	 * "切换" sends the same extras to LoginActivity as showQQOkDialog. "取消" dismisses the dialog and
	 * opens HomeFragmentActivity, passing isFirst on.
	 */
	public void showQQChangeDialog(final Context context, String str,
			final boolean isFirst) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(str);
		builder.setNegativeButton("切换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constants.login = 1;
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				Channel channel = TalmeliaApplication.getSharedApplication()
						.getChannel();
				if (channel != null)
					intent.putExtra("channel", channel.code);
				intent.putExtra("isFirst", isFirst);
				intent.putExtra("from_page", "LogoActivity");
				intent.putExtra("dialogName", "QQDialog");
				intent.putExtra("QQaction", "login");
				startActivity(intent);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, HomeFragmentActivity.class);
				intent.putExtra("isFirst", isFirst);
				startActivity(intent);
			}
		});
		builder.create();
		AlertDialog alert = builder.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCancelable(false);
		alert.onWindowFocusChanged(true);
		alert.show();
	}

	/**
	 * Both buttons cast context to Activity and finish it, so the caller must pass an Activity.
	 * The positive button opens the wireless settings screen before finishing.
	 */
	public static void showDownSongDialog(final Context context, String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您正在使用2G/3G网络,请设置wifi情况下下载歌曲");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(
						"android.settings.WIRELESS_SETTINGS"));
				((Activity) context).finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				((Activity) context).finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCancelable(false);
		alert.onWindowFocusChanged(true);
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A false isload means the application state was not set up, for example after the process
		// was recreated. The user is sent to LogoActivity and this screen is finished, but the
		// rest of onCreate still runs, so super.onCreate is still called as the framework
		// requires.
		if (!TalmeliaApplication.isload) {

			ComonLog.d("ComonActivity", "应用重新加载...............");
			Intent intent = new Intent(this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
		// The window feature and flags are set before super.onCreate and before any subclass calls
		// setContentView, because requestWindowFeature throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕为竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		context = this;
		TalmeliaApplication app = (TalmeliaApplication) getApplication();
		// Registration here is paired with the removal in onDestroy. The double-back exit relies
		// on this list to finish every open screen.
		app.activityLists.add(this);
		// Static fields that every newly created screen overwrites. They hold the display size
		// read after portrait orientation was requested.
		TalmeliaApplication.screen_width = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		TalmeliaApplication.screen_height = this.getWindowManager()
				.getDefaultDisplay().getHeight();
		ComonLog.d(TAG, "screen_width=" + TalmeliaApplication.screen_width
				+ ",screen_height=" + TalmeliaApplication.screen_height);
		mQQAuth = QQAuth.createInstance("QQ_APP_ID_PLACEHOLDER",
				getApplicationContext());
		initVersion();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on every onCreate, so each screen start makes this call again.
		SharedPreferencesUtil.initDownloadService(this);
	}

	/**
	 * 没有QQ登录的弹窗
	 */
	public void QQDialog() {
		// Shows a one-button notice that QQ login is needed to upload health data. A touch outside
		// the dialog does not close it.
		Dialog alertDialog = DialogController.createOKDialog(context,
				"你需要使用QQ登录才能上传健康数据哦~");
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Same as QQDialog but uses the exit-style dialog from DialogController with the caller's
	 * text.
	 */
	public void QQChangeDialog(String str) {
		Dialog alertDialog = DialogController.createExitDialog(context, str);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Reads this package's versionCode into the static localVersion. On failure the old value, 0
	 * at first, is kept and the stack trace is printed.
	 */
	private void initVersion() {
		try {
			// ---get the package info---
			localVersion = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 根据文件名取出缓存数据
	 * 
	 * @param fileName
	 *            文件名
	 * @return JSON对象
	 */
	public JSONObject getCacheJSON(File dir, String fileName) {
		// Returns null when the file is missing, cannot be opened or does not parse as a JSON
		// object. Parse and open errors are printed, not thrown.
		File f = new File(dir, fileName);
		try {
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				return new JSONObject(Util.readStringFromInputStream(fis));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads from Util.getCacheDataDir(), the same directory used by the static writeCache and by
	 * deleteCache. getCacheJSONArray instead reads the activity's getCacheDir().
	 */
	public static JSONObject getCacheJSON(String fileName) {
		File f = new File(Util.getCacheDataDir(), fileName);
		try {
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				return new JSONObject(Util.readStringFromInputStream(fis));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the given file directly. mfile must be non-null, and a missing or non-object file
	 * gives null.
	 */
	public JSONObject getJSONFromFile(File mfile) {
		try {
			if (mfile.exists()) {
				FileInputStream fis = new FileInputStream(mfile);
				return new JSONObject(Util.readStringFromInputStream(fis));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从数据缓存文件中读取数组类型的JSON
	 * 
	 * @param fileName
	 *            文件名
	 * @return JSON 数组对象
	 */
	public JSONArray getCacheJSONArray(String fileName) {
		// Reads from getCacheDir(), the directory that writeInitCacheData fills from assets, and
		// logs the whole file content before parsing it as an array.
		File f = new File(getCacheDir(), fileName);
		try {
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				String cacheFileContent = Util.readStringFromInputStream(fis);
				ComonLog.d("123", "cache content=" + cacheFileContent);
				return new JSONArray(cacheFileContent);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each returned name is used both as an asset path and as the file name in getCacheDir().
	 * Returning null, as here, makes writeInitCacheData do nothing.
	 */
	public String[] getCacheFile() {
		// 子类需要重写，默认不初始化数据缓存文件
		// 因为各项目缓存文件不一样，而且比较多，最好按栏目存放，但是缓存资源文件全部放到assets目录下
		return null;
	}

	/**
	 * 把预先定义的资源文件写入Data缓存目录
	 */
	public void writeInitCacheData() {
		// Copies an asset only when its cache file is missing, so data already cached is never
		// overwritten. An IOException on one file is logged and the loop goes on to the next.
		String[] cacheFiles = getCacheFile();
		if (cacheFiles != null) {
			AssetManager assetManager = getAssets();
			File cacheDir = getCacheDir();
			for (String file : cacheFiles) {
				File cacheFile = new File(cacheDir, file);
				if (!cacheFile.exists()) {
					try {
						cacheFile.createNewFile();
						InputStream inputStream = assetManager.open(file);
						FileOutputStream fos = new FileOutputStream(cacheFile);
						Util.copyStream(inputStream, fos);
						fos.close();
						ComonLog.d("1", "copy asset file to " + cacheFile);
					} catch (IOException e) {
						ComonLog.e("message: ", e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 把JSON 以filename的形式写到data->data下
	 * 
	 * @param s
	 *            JSON 字符串
	 * @param filename
	 *            文件名称 按接口url 文件名称取
	 */
	public static void writeCache(String s, String filename) {
		// Overwrites the whole file in Util.getCacheDataDir() with s encoded in the platform
		// default charset. Only IO errors are caught, so a null s throws.
		try {
			File cacheFile = new File(Util.getCacheDataDir(), filename);
			FileOutputStream fos = new FileOutputStream(cacheFile);
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
			Util.copyStream(bais, fos);
			fos.close();
			bais.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除缓存
	 * 
	 * @param filename
	 */
	public static void deleteCache(String filename) {
		// Does nothing when the file is absent, and the result of delete is not checked.
		File cacheFile = new File(Util.getCacheDataDir(), filename);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * 向缓存文件写入JSON
	 * 
	 * @param s
	 *            JSON字符串
	 * @param fileName
	 *            文件名
	 * @param dir
	 *            缓存目录
	 */
	protected void writeCache(String s, String fileName, File dir) {
		// Any null argument makes the call return without writing anything. Otherwise the file in
		// dir is replaced with the bytes of s.
		if (s == null || fileName == null || dir == null)
			return;
		try {
			File cacheFile = new File(dir, fileName);
			FileOutputStream fos = new FileOutputStream(cacheFile);
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
			Util.copyStream(bais, fos);
			fos.close();
			bais.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将dip值转化为px
	 * 
	 * @param dip
	 * @return px值
	 */
	public int dipToPx(int dip) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 获取像素密度
		float density = displayMetrics.density;

		ComonLog.d(TAG, "density=" + density);
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dip at density
		// 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5, and 10 dip at density 2.0 gives 20.5, which
		// becomes 20.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 使用系统浏览器打开页面
	 * 
	 * @param url
	 */
	public void openURL(String url) {
		ComonLog.d("123", "open link=" + url);
		// If no installed app handles ACTION_VIEW for this URI, startActivity throws
		// ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public static boolean isSuccessful(JSONObject resultInfo) {
		return Util.isSuccessful(resultInfo);
	}

	/**
	 * Returns false when nobody is logged in, or when the login user has no boolean isExpert
	 * field; that exception is caught.
	 */
	public boolean isExpert() {
		boolean isExpert = false;
		JSONObject curUser = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curUser != null) {
			try {
				isExpert = curUser.getBoolean("isExpert");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExpert;
	}

	protected void backToMain() {
		// 子类重写
	}

	/**
	 * 处理错误信息
	 * 
	 * @param errorInfo
	 * 
	 */
	public void handleError(JSONObject errorInfo, int messageID) {
		// Passes R.string.data_null_error as the third argument of the three-argument overload.
		handleError(errorInfo, messageID, R.string.data_null_error);
	}

	/**
	 * 处理错误信息
	 * 
	 * @param errorInfo
	 * @param messageID
	 *            错误提示语
	 * @param defaultMessageId
	 */
	public void handleError(JSONObject errorInfo, int messageID,
			int defaultMessageId) {
		// A null response is taken to be a network failure and shows R.string.neterror.
		if (errorInfo == null)
			Toast.makeText(getApplicationContext(), R.string.neterror,
					Toast.LENGTH_LONG).show();
		else {
			try {
				// A response without an integer errorCode throws here, the exception is caught
				// below, and no toast is shown.
				int errorCode = errorInfo.getInt("errorCode");
				RequestStatus[] statuses = RequestStatus.values();
				for (RequestStatus status : statuses) {
					// Code 0 never matches. When a RequestStatus has this code, messageID wins if
					// it is positive, code 5 gets a fixed user-not-found text, and any other code
					// shows the status text. The method then returns, so only one toast appears.
					if (errorCode != 0 && status.getErrorCode() == errorCode) {
						if (messageID > 0)
							Toast.makeText(getApplicationContext(), messageID,
									Toast.LENGTH_LONG).show();
						else {
							if (errorCode == 5)
								Toast.makeText(getApplicationContext(),
										"用户不存在", Toast.LENGTH_LONG).show();
							else
								Toast.makeText(getApplicationContext(),
										status.getRequestStatus(),
										Toast.LENGTH_LONG).show();
						}
						return;
					}
				}
				// Reached only for codes not in RequestStatus. Negative codes other than -500 show
				// messageID or the response's requestStatus text. For example, errorCode -3 with
				// messageID 0 toasts that text, while 0, -500 and positive unknown codes show
				// nothing.
				if (errorCode < 0 && errorCode != -500) {
					// A response without requestStatus makes getString throw, so nothing is shown
					// for it.
					String errorMsg = errorInfo.getString("requestStatus");
					if (messageID > 0)
						Toast.makeText(getApplicationContext(), messageID,
								Toast.LENGTH_LONG).show();
					else {
						if (errorMsg == null)
							Toast.makeText(getApplicationContext(),
									R.string.neterror, Toast.LENGTH_LONG)
									.show();
						else
							Toast.makeText(getApplicationContext(), errorMsg,
									Toast.LENGTH_LONG).show();
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭进度对话框
	 */
	public void closeProgressDialog() {
		// Setting the field to null makes a second call do nothing and lets showProgress tell that
		// no dialog is open.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 */
	public void showProgress(String msg) {
		// Closing first means at most one progress dialog is held. When this activity is hosted
		// inside a parent activity, the dialog is built on the parent.
		closeProgressDialog();
		progressDlg = new ProgressDialog(getParent() == null ? this
				: getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// It cannot be cancelled, so the caller must call closeProgressDialog when the work ends.
		progressDlg.setCancelable(false);

		progressDlg.show();
	}

	/**
	 * 显示Android消息提示框
	 * 
	 * @param msg
	 */
	public void showToast(int msg) {
		// The application context lets the toast outlive this activity.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public String getServiceUrl(int stringId) {
		return Util.getServiceUrl(this, stringId);
	}

	public String getServerUrl() {
		return Util.getServerUrl(this);
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 获取设备token
	 * 
	 * @return
	 */
	public String getDevicetoken() {
		// Uses the Wi-Fi MAC address with each ':' replaced by '-'. When that address is null, the
		// current time formatted as yyyy-MM-dd-HH-mm-ss is used instead, so the result changes
		// from call to call.
		String devicetoken = null;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		devicetoken = info.getMacAddress();
		if (devicetoken != null) {
			devicetoken = devicetoken.replaceAll(":", "-");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			devicetoken = sdf.format(new Date());
		}
		return devicetoken;
	}

	/**
	 * Returns null when nobody is logged in or the login user has no token field.
	 */
	public static String getToken() {
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null)
			return token;
		try {
			token = curJO.getString("token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 获取当前用户名
	 * 
	 * @return
	 */
	public static String getCurrentUserName() {
		// Takes the user name from regInfo.mobile. It is null when nobody is logged in or a field
		// is missing.
		String username = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null)
			return username;
		try {
			username = curJO.getJSONObject("regInfo").getString("mobile");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return username;
	}

	/**
	 * Takes the name from regInfo.real_name, with the same null cases as getCurrentUserName.
	 */
	public String getUserRealName() {
		String username = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null)
			return username;
		try {
			username = curJO.getJSONObject("regInfo").getString("real_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return username;
	}

	public static int getCurrentUserId() {
		// -1 marks "no id". It is returned when nobody is logged in and also when regInfo.myId is
		// missing or not an integer.
		int myId = -1;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null)
			return myId;
		try {
			myId = curJO.getJSONObject("regInfo").getInt("myId");
		} catch (Exception e) {
			e.printStackTrace();
			myId = -1;
		}
		return myId;
	}

	/**
	 * Reads guardian.guardianAccount through the Util helpers. It stays null when there is no
	 * login user or no guardian object.
	 */
	public static String getCurrentIntimateContactPhoneNumber() {
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO != null) {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(curJO,
					"guardian");
			if (guardianJSONObject != null) {
				phoneNumber = Util.getStringValueInJSON(guardianJSONObject,
						"guardianAccount");
			}
		}
		return phoneNumber;
	}

	/**
	 * 获取当前用户头像
	 * 
	 * @return
	 */
	public String getCurrentUserHeadImg() {
		// Reads regInfo.headimg, and returns null when nobody is logged in or a field is missing.
		String UserHeadImg = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null)
			return UserHeadImg;
		try {
			UserHeadImg = curJO.getJSONObject("regInfo").getString("headimg");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return UserHeadImg;
	}

	/**
	 * 获取系统时间格式
	 */
	public String getSystemTimeFormat() {
		// Returns the system DATE_FORMAT setting, which can be null when it was never set.
		String mFormatStyle = Settings.System.getString(getContentResolver(),
				Settings.System.DATE_FORMAT);

		return mFormatStyle;
	}

	public boolean is24SystemTimeFormat() {
		String strTimeFormat = android.provider.Settings.System.getString(
				getContentResolver(), android.provider.Settings.System.TIME_12_24);

		// A missing setting counts as 24-hour. Otherwise only the exact value "24" returns true.
		return strTimeFormat == null || strTimeFormat.equals("24");
	}

	protected void showDialogMsg(String msg) {
		// Built on the parent activity when this one is hosted inside another, and a touch outside
		// closes it.
		AlertDialog dialog = new AlertDialog.Builder(
				getParent() != null ? getParent() : this).setMessage(msg)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 对于从服务器端获取用户医疗问诊树模板，要根据需求修改界面元素的显示和隐藏
	 * 
	 * @param vContainer
	 *            容器view
	 * @param hideIDs
	 *            要隐藏出界面的ID
	 * @param showIDs
	 *            要显示给用户的ID
	 */
	protected void hideOrShowUIItems(View vContainer, int[] hideIDs,
			int[] showIDs) {
		// Hiding runs before showing, so an id in both arrays ends up VISIBLE. Ids not found in
		// the container are skipped, and a null container or null array does nothing.
		if (vContainer != null) {
			if (hideIDs != null) {
				for (int resID : hideIDs) {
					View v = vContainer.findViewById(resID);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
			}

			if (showIDs != null) {
				for (int resID : showIDs) {
					View v = vContainer.findViewById(resID);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 获取网络是否可用 需要ACCESS_NETWORK_STATE权限
	 * 
	 * @return
	 */
	public boolean getNetworkIsAvailable() {
		return Util.getNetworkIsAvailable(this);
	}

	/**
	 * 点击空白区域，焦点失去效果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity only gets touches that no view consumed, so this runs for taps on blank
		// areas. On ACTION_DOWN it hides the keyboard of the focused view and then defers to the
		// default handling.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Looks through the running processes for the one named "com.talmelia". It then calls
	 * ActivityManager.forceStopPackage through reflection, because that method is not public API.
	 * Any failure is printed, and the loop stops after the first match.
	 */
	public static void killApplication() {
		ActivityManager am = (ActivityManager) TalmeliaApplication
				.getSharedApplication().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> myappprocess = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : myappprocess) {
			if (!info.processName.equals("com.talmelia")) {
				continue;
			}
			int pid = info.pid;

			// 强制停止包名为com.comoncare的应用程序
			try {
				Method method = Class.forName("android.app.ActivityManager")
						.getMethod("forceStopPackage", String.class);
				method.invoke(am, "com.talmelia");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 各子类可在此处理特定的按键事件 比如主页，按back时是退出程序还是退到后台
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Default hook that reports the key as handled.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TalmeliaApplication app = (TalmeliaApplication) getApplication();
		// Pairs with the add in onCreate so the exit loop does not finish screens that were
		// already destroyed.
		app.activityLists.remove(this);
	}

	@Override
	public void onBackPressed() {
		// A screen hosted in a parent activity, such as a tab child, hands the back press to its
		// parent instead of closing itself.
		if (getParent() != null) {
			// 如果是tabActivity管理的子activity,不响应back事件，仅仅透传给parent
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * true between a first back press and the timer reset 2 seconds later. The Timer thread writes
	 * it back to false.
	 */
	private boolean isExit;
	private static final int MSG_DELAY_EXIT_APP = 0;

	private void ExitByDoubleClickBackKey() {
		// The first call arms isExit and shows a toast, and a new Timer clears the flag after 2000
		// ms. A second call within that window shuts everything down.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出状态

		} else {
			// 结束下载服务
			SharedPreferencesUtil.killDownloadService(this);

			TalmeliaApplication app = (TalmeliaApplication) getApplication();
			ArrayList<Activity> list=app.activityLists;
			// finish() only asks for destruction and onDestroy runs later, so the list is not
			// changed while this loop walks it.
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i)!=null)
				list.get(i).finish();
			}
			this.finish();
			// The process exit is delayed so the finishing activities can run their destroy
			// callbacks first.
			doExit();
		}
	}

	private void doExit() {
		// The handler is static, so the exit message is delivered even after this activity is
		// gone.
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_EXIT_APP, 1000);
	}

	/**
	 * Filled in onCreate. onTouchEvent fetches its own instance instead.
	 */
	InputMethodManager imm;
	/**
	 * Static and created when the class is loaded, so it is bound to that thread's looper. The
	 * only message it acts on, MSG_DELAY_EXIT_APP, ends the VM with status 0.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELAY_EXIT_APP:
				Runtime.getRuntime().exit(0);
				break;
			}
		}
	};

	public boolean ifUserLogin() {
		return TalmeliaApplication.getSharedApplication().isLogin();
	}

	/**
	 * Maps the enum through KangAnalyticsEventFactory to the event sent to the current analyser.
	 */
	public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
		AnalyticsFactory.getAnalyser().onEvent(this,
				KangAnalyticsEventFactory.getNomalEvent(event));
	}

	// 推荐等界面被点击时未登陆提示登录
	public void dialog(final Context context) {
		// "算了" only dismisses. "立即登陆" opens LoginActivity without dismissing, and the dialog stays
		// cancelable by back press.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示").setMessage("登录后才能查看健康数据哦！")
				.setNegativeButton("算了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("立即登陆", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					}
				}).create();
		alertDialog.show();
	}

	 
	public void startServiceList() {
		// Five services go through startServiceItem's checks. The pedometer analytics event is
		// logged before StepService, and SyncReminderService is started without those checks.
		startServiceItem(UploadHealthRecordService.class, true);
		startServiceItem(UploadStepService.class, true);
		
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PedometerOpen);
		startServiceItem(StepService.class, true);
		startServiceItem(SyncFriendsMebService.class, true);
		startServiceItem(SyncStepService.class, true);
		startService(new Intent(this, SyncReminderService.class));
		
		
	}

	public void startServiceItem(Class<?> cls, boolean isStart) {
		// Extra keys are the class name plus a string resource suffix, so each service gets its
		// own keys. Both dates are set to now.
		String token = getToken();
		String start_date = cls.getName()
				+ getResources().getString(R.string.k_comon_start_date);
		String end_date = cls.getName()
				+ getResources().getString(R.string.k_comon_end_date);

		// The service starts only when isStart is true, the network is connected, a non-empty
		// token exists and this service class is not already running. Otherwise the call does
		// nothing.
		if (isStart && NetUtils.isConnect(this) && token != null
				&& token.length() > 0
				&& !NetUtils.isServiceRunning(this, cls.getName())) {
			Intent syncIntent = new Intent(this, cls);
			syncIntent.putExtra(start_date, new Date());
			syncIntent.putExtra(end_date, new Date());
			startService(syncIntent);
		}
	}

}
