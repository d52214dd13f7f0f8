package com.talmelia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static final String TAG = "Util";

	/** 血压分级界值（收缩压/舒张压）：偏低、正常、偏高、轻度、中度、重度 */
	private static final int[] SBP_BANDS = { 90, 120, 140, 160, 180 };
	private static final int[] DBP_BANDS = { 60, 80, 90, 100, 110 };

	/** 血压计错误码E1~E5（在舒张压字节中返回）对应的提示 */
	private static final int CHECK_ERROR_BASE = 0xE1;
	private static final String[] CHECK_ERRORS = { "未检测到脉搏，请正确佩戴袖带后重新测量",
			"测量时请保持安静，不要说话或移动", "袖带充气异常，请检查袖带是否漏气", "测量结果异常，请重新测量",
			"血压计电量不足，请更换电池" };

	public static String getServerUrl(Context ctx) {
		return ctx.getString(R.string.server_url);
	}

	public static String getServiceUrl(Context ctx, int id) {
		return String.format(ctx.getString(id), getServerUrl(ctx));
	}

	// ---------------- 网络请求 ----------------

	private static byte[] request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(new URI(url.replace(" ", "%20")).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			copyStream(is, baos);
			is.close();
			return baos.toByteArray();
		} catch (Exception e) {
			ComonLog.e(TAG, "request " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static JSONObject toJSON(byte[] data) {
		if (data == null)
			return null;
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			ComonLog.e(TAG, "not a JSON reply: " + e);
			return null;
		}
	}

	/** GET请求，参数都在url中，返回JSON，失败时返回null */
	public static JSONObject getContent(String url) {
		return toJSON(request(url, null, null));
	}

	/** GET请求，返回原始内容 */
	public static String getDetail(String url) {
		byte[] data = request(url, null, null);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static JSONObject deleteContent(String url) {
		return getContent(url);
	}

	public static JSONObject obtainQuestionDetail(String url) {
		return getContent(url);
	}

	public static JSONObject getWeatherInfo(String url) {
		return getContent(url);
	}

	public static JSONObject getAdvisement(String url) {
		return getContent(url);
	}

	public static JSONObject getPedometer(String url) {
		return getContent(url);
	}

	public static JSONObject uploadThirdBindMobile(String url) {
		return getContent(url);
	}

	public static void uploadClientId(String url) {
		getContent(url);
	}

	/**
	 * POST表单；filePath不为空时以multipart/form-data提交表单和文件
	 * 
	 * @param fileField
	 *            文件的表单字段名
	 * @param printLog
	 *            是否打印返回结果
	 */
	public static JSONObject postInfo(String url, Map<String, String> params,
			String fileField, String filePath, boolean printLog) {
		JSONObject result = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String type;
			StringBuilder sb = new StringBuilder();
			if (filePath == null) {
				type = "application/x-www-form-urlencoded; charset=UTF-8";
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				body.write(sb.toString().getBytes("UTF-8"));
			} else {
				String boundary = "----talmelia" + System.currentTimeMillis();
				type = "multipart/form-data; boundary=" + boundary;
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
							.append(e.getKey()).append("\"\r\n\r\n")
							.append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
				}
				File file = new File(filePath);
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(fileField).append("\"; filename=\"").append(file.getName())
						.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				body.write(sb.toString().getBytes("UTF-8"));
				FileInputStream fis = new FileInputStream(file);
				copyStream(fis, body);
				fis.close();
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			result = toJSON(request(url, type, body.toByteArray()));
		} catch (IOException e) {
			ComonLog.e(TAG, "postInfo " + url, e);
		}
		if (printLog)
			ComonLog.d(TAG, "postInfo " + url + " result=" + result);
		return result;
	}

	public static JSONObject login(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject registUser(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject postQQUser(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject resetPassword(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject modifyPassword(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject modifyFriends(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject saveGuardian(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject modifyHabits(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject retrieveHabits(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject saveHealthRecord(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	public static JSONObject savePedometer(String url, HashMap<String, String> params) {
		return postInfo(url, params, null, null, false);
	}

	/** 修改用户信息，photoPath不为空时同时上传头像 */
	public static JSONObject modifyUser(String url, HashMap<String, String> params, String photoPath) {
		return postInfo(url, params, "file", photoPath, false);
	}

	/** 发帖，imagePath不为空时同时上传图片 */
	public static JSONObject addBbsQuestion(String url, HashMap<String, String> params, String imagePath) {
		return postInfo(url, params, "file", imagePath, false);
	}

	public static boolean isSuccessful(JSONObject json) {
		return json != null && json.optInt("errorCode", -1) == 0;
	}

	// ---------------- JSON ----------------

	/** 取字符串，JSON或键不存在时返回"" */
	public static String getStringValueInJSON(JSONObject json, String key) {
		return json == null ? "" : json.optString(key);
	}

	/** 取整数，JSON或键不存在时返回-1 */
	public static int getIntValueInJSON(JSONObject json, String key) {
		return json == null ? -1 : json.optInt(key, -1);
	}

	public static boolean getBooleanValueInJSON(JSONObject json, String key) {
		return json != null && json.optBoolean(key);
	}

	public static JSONObject getJSONObjectInJSON(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArrayInJSON(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** 取字符串，键不存在或为null时返回null */
	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	// ---------------- 用户 ----------------

	public static String getToken() {
		JSONObject user = TalmeliaApplication.getSharedApplication().getLoginUser();
		return user == null ? null : getString(user, "token");
	}

	public static int getCurrentUserId() {
		JSONObject user = TalmeliaApplication.getSharedApplication().getLoginUser();
		return getIntValueInJSON(getJSONObjectInJSON(user, "regInfo"), "myId");
	}

	// ---------------- 血压计 ----------------

	public static int bytesToInt(byte b) {
		return b & 0xFF;
	}

	public static boolean isCheckError(int code) {
		return code >= CHECK_ERROR_BASE && code < CHECK_ERROR_BASE + CHECK_ERRORS.length;
	}

	public static String getCheckErrorMSG(int code) {
		return CHECK_ERRORS[code - CHECK_ERROR_BASE];
	}

	private static int getBand(int value, int[] bands) {
		int i = 0;
		while (i < bands.length && value >= bands[i])
			i++;
		return i;
	}

	/**
	 * 血压评估
	 * 
	 * @return [0]等级：0偏低 1正常 2偏高 3轻度 4中度 5重度；[1]决定等级的一项：0收缩压 1舒张压；
	 *         [2]评估值：等级*20加上在该等级区间内的位置(0~19)
	 */
	public static int[] getBloodPressEvaluation(int sbp, int dbp) {
		int s = getBand(sbp, SBP_BANDS);
		int d = getBand(dbp, DBP_BANDS);
		int level = Math.max(s, d);
		if (level == 1 && (s == 0 || d == 0))
			level = 0;
		int by = s == level ? 0 : 1;
		int value = by == 0 ? sbp : dbp;
		int[] bands = by == 0 ? SBP_BANDS : DBP_BANDS;
		int low = level == 0 ? 2 * bands[0] - bands[1] : bands[level - 1];
		int high = level == bands.length ? 2 * bands[level - 1] - bands[level - 2] : bands[level];
		int pos = Math.min(19, Math.max(0, (value - low) * 20 / (high - low)));
		return new int[] { level, by, level * 20 + pos };
	}

	// ---------------- 网络状态、设备 ----------------

	/** @return -1无网络，1 WIFI，2 2G，3 3G及以上 */
	public static int getNetworkStatus(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		default:
			return 3;
		}
	}

	public static boolean getNetworkIsAvailable(Context ctx) {
		return getNetworkStatus(ctx) != -1;
	}

	public static boolean hasSDCard4ReadAndWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 本机号码，取不到时返回null */
	public static String getPhoneNum(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** 是否手机号码：1开头的11位，第二位3/4/5/7/8 */
	public static boolean isTelePhoneNumber(String number) {
		return number != null && number.matches("1[34578]\\d{9}");
	}

	public static boolean isMobile(String mobile) {
		return isTelePhoneNumber(mobile);
	}

	public static String getDecodeString(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static void ToastShow(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	// ---------------- 日期 ----------------

	private static String formatDateTime(String dateTime, String pattern) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
			return new SimpleDateFormat(pattern).format(date);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd" */
	public static String getDateString(String dateTime) {
		return formatDateTime(dateTime, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm:ss" → "HH:mm" */
	public static String getTimeString(String dateTime) {
		return formatDateTime(dateTime, "HH:mm");
	}

	// ---------------- 缓存 ----------------

	public static File getCacheDataDir() {
		return TalmeliaApplication.getSharedApplication().getCacheDir();
	}

	public static File getTipsCacheDataDir() {
		File dir = new File(getCacheDataDir(), "tips");
		dir.mkdirs();
		return dir;
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1)
			os.write(buffer, 0, len);
	}

	public static String readStringFromInputStream(FileInputStream fis) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copyStream(fis, baos);
			fis.close();
			return baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把JSON字符串写入缓存目录下的文件 */
	public static void writeCache(String s, String fileName, File dir) {
		if (s == null || fileName == null || dir == null)
			return;
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			copyStream(new ByteArrayInputStream(s.getBytes("UTF-8")), fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读缓存文件中的JSON，没有文件时返回null */
	public static JSONObject getCacheJSON(File dir, String fileName) {
		File f = new File(dir, fileName);
		try {
			if (f.exists())
				return new JSONObject(readStringFromInputStream(new FileInputStream(f)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// ---------------- 图片 ----------------

	/** url的文件名，作为图片缓存文件名 */
	public static String getFileFromURL(String url) {
		return url.substring(url.lastIndexOf('/') + 1).replaceAll("[?&=:]", "_");
	}

	public static File getImageCacheFile(String url) {
		return new File(getCacheDataDir(), getFileFromURL(url));
	}

	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** 按inSampleSize读取图片文件，文件不存在时返回null */
	public static Bitmap getCompressBitmap(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getCachedBitmapOfURL(String url, int sampleSize) {
		return getCompressBitmap(getImageCacheFile(url).getAbsolutePath(), sampleSize);
	}

	/** 下载图片，useCache时存入图片缓存 */
	public static Bitmap fetchImage(String url, int sampleSize, boolean useCache) {
		byte[] data = request(url, null, null);
		if (data == null)
			return null;
		if (useCache) {
			try {
				FileOutputStream fos = new FileOutputStream(getImageCacheFile(url));
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static boolean saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			ComonLog.e(TAG, "save bitmap failed: " + e);
			return false;
		}
	}

	/** 图片存入缓存目录，返回文件绝对路径，失败时返回null */
	public static String saveBitmapToCacheByStream(Bitmap bitmap, String fileName) {
		File file = new File(getCacheDataDir(), fileName);
		return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	public static void saveStreamToCacheAsyn(final Bitmap bitmap, final String url) {
		new Thread() {
			public void run() {
				saveBitmap(bitmap, getImageCacheFile(url));
			}
		}.start();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 显示头像：本地文件直接读取，否则取缓存或从服务器下载(相对路径拼接serverUrl)；
	 * 成功后view的tag为本地图片路径，再执行callBack
	 */
	public static void setImage(final ImageView view, final String imgUrl, String serverUrl,
			final int defaultResId, final int roundPx, final int sampleSize, final KangCallBack callBack) {
		if (imgUrl == null || imgUrl.length() == 0 || imgUrl.equals("null")) {
			if (defaultResId != 0)
				view.setImageResource(defaultResId);
			return;
		}
		final String url = imgUrl.startsWith("http") ? imgUrl
				: serverUrl + (imgUrl.startsWith("/") ? "" : "/") + imgUrl;
		new Thread() {
			public void run() {
				String path = imgUrl;
				if (!new File(path).isFile()) {
					path = getImageCacheFile(url).getAbsolutePath();
					if (!new File(path).isFile())
						fetchImage(url, sampleSize, true);
				}
				final String localPath = path;
				final Bitmap bitmap = getCompressBitmap(path, sampleSize);
				view.post(new Runnable() {
					public void run() {
						if (bitmap == null) {
							if (defaultResId != 0)
								view.setImageResource(defaultResId);
							return;
						}
						view.setImageBitmap(roundPx > 0 ? getRoundedCornerBitmap(bitmap, roundPx) : bitmap);
						view.setTag(localPath);
						if (callBack != null)
							callBack.runCallBack();
					}
				});
			}
		}.start();
	}

	/** 用ImageLoader显示图片，defaultResId为加载中、空地址及失败时的图片 */
	public static void getImageLoader(String uri, ImageView view, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(uri, view, options);
	}
}
