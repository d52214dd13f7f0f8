/*
 * Shows one health tip's detail. On every resume the tip id is taken from a HealthTipsBean in the
 * "TipsBean" bundle or, failing that, from a "push_id" string, and a GetDataTask is started. The
 * task checks the network and shows a loading stub on the main thread. In the background it reads
 * a cached "<id>.json" file, falling back to the server when there is no cache and the device is
 * online. The outcome goes through handler, which hides the stub and renders the "tip" object;
 * when the screen was opened with a bean, the response is also written to the file cache and
 * recorded through DBManager.
 */
package com.talmelia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

public class HealthTipsDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds the activity itself, set in onCreate; the task and handler use it for toasts and the
	 * network check.
	 */
	private Context _context;
	private TextView health_tips_title;
	private TextView health_tips_time;
	private TextView health_tips_content;
	private TextView health_tips_source;
	private ImageView health_tips_image;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView k_top_left_btn;
	private TextView k_top_center_title;
	private HealthTipsBean data;
	/**
	 * Loading overlay. isInflate records whether it has been inflated, since a ViewStub inflates
	 * only once; later runs toggle visibility instead.
	 */
	private ViewStub vStub = null;
	private Bundle bundle;
	private Intent inte;
	private boolean isInflate = true;
	private ImageView share_btn, collection_btn;
	private String id;
	private DBManager mgr;
	/**
	 * Message codes posted by GetDataTask; NULL_DATA has no case of its own and lands in the
	 * handler's default branch.
	 */
	private static final int LOADING_ERROR = 413103;
	private static final int LOADING_OK = 413102;
	// 既无缓存也未取到网络数据
	private static final int NULL_DATA = 614417;

	public HealthTipsDetailActivity() {
		// The shared ImageLoader singleton, later used by HanderData for the top image.
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Reads the nested "tip" object and fills the views; a null response or a missing "tip" leaves
	 * them unchanged.
	 */
	private void HanderData(JSONObject obj) {
		if (obj != null) {
			JSONObject json = Util.getJSONObjectInJSON(obj, "tip");
			if (json != null) {
				String topimg = Util.getStringValueInJSON(json, "topimg");
				String content = Util.getStringValueInJSON(json, "content");
				String title = Util.getStringValueInJSON(json, "title");
				String tipTime = Util.getStringValueInJSON(json, "tipTime");
				String source = Util.getStringValueInJSON(json, "source");
				imageLoader.displayImage(topimg, health_tips_image, options);
				health_tips_title.setText(title);
				health_tips_time.setText(tipTime);
				// Non-empty content is treated as HTML markup; null or empty text is set as-is.
				if (content != null && !content.equals(""))
					health_tips_content.setText(Html.fromHtml(content));
				else
					health_tips_content.setText(content);
				health_tips_source.setText("来自：" + source);
			}
		}
	}

	/**
	 * Created on the main thread, so view updates in handleMessage happen on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_ERROR:
				vStub.setVisibility(View.GONE);
				Toast.makeText(_context, "网络数据异常,请稍后重试!", Toast.LENGTH_SHORT)
						.show();
				ComonLog.d("ZDY", "网络数据异常");
				break;
			case LOADING_OK:
				vStub.setVisibility(View.GONE);
				JSONObject json = (JSONObject) msg.obj;
				HanderData(json);
				// Only bean-opened screens are cached, because saveData keys the file and row on
				// data.getId(); push-opened tips are not saved.
				if (data != null) {
					saveData(json);
				}
				ComonLog.d("ZDY", "加载成功!");
				break;

			default:
				vStub.setVisibility(View.GONE);
				Toast.makeText(_context, "数据加载出错啦,请稍后重试!", Toast.LENGTH_SHORT)
						.show();
				ComonLog.d("ZDY", "数据加载出错啦,请稍后重试!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_health_tips_detail);
		_context = this;
		mgr = new DBManager(_context);
		findViewByID();

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to the screen reloads; after the first save the
		// load is served from cache.
		inte = getIntent();
		bundle = inte.getBundleExtra("TipsBean");
		if (bundle != null) {
			data = (HealthTipsBean) bundle.get("healthTipsBean");
		}
		id = inte.getStringExtra("push_id");
		// A bean in the bundle takes precedence over push_id; with neither, nothing is loaded and
		// the stub is never shown.
		if (data == null) {
			if (id != null && !id.isEmpty()) {
				// push_id must be a decimal integer string, e.g. "42" loads tip 42.
				int msgId = Integer.parseInt(id);
				new GetDataTask(msgId).execute();
			}
		} else {
			new GetDataTask(data.getId()).execute();
		}
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		AnalyticsFactory.getAnalyser()
				.onEventBegin(this, "health_news_detail");
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private int id;
		private boolean online;

		public GetDataTask(int id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// Checked here on the main thread because the check may show a toast or dialog.
			online = getNetworkAvailable(_context);
			if (isInflate) {
				vStub.inflate();
				isInflate = false;
			} else {
				// Once inflated, ViewStub.setVisibility acts on the inflated layout.
				vStub.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject resultInfo = null;
			try {
				// Cache first: for id 42 this reads "42.json" from the tips cache dir, and only if
				// that yields nothing while online does it fetch the detail URL with "42"
				// appended.
				resultInfo = Util.getCacheJSON(Util.getTipsCacheDataDir(), id
						+ ".json");
				if (resultInfo == null && online) {
					resultInfo = Util.getContent(obtainHealthTipsUrl() + id);
				}
				ComonLog.d("ZDY", "a==> " + resultInfo.length());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message mMsg = Message.obtain();
			// A null result becomes NULL_DATA; a non-success response becomes LOADING_ERROR but
			// still carries the JSON.
			if (resultInfo != null) {
				mMsg.obj = resultInfo;
				if (Util.isSuccessful(resultInfo)) {
					mMsg.what = LOADING_OK;
				} else {
					mMsg.what = LOADING_ERROR;
				}
			} else {
				mMsg.what = NULL_DATA;
			}
			// The outcome is delivered through handler rather than onPostExecute, so the returned
			// null is unused.
			handler.sendMessage(mMsg);
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes the full response, not just "tip", as "<id>.json" in the tips cache dir, then records
	 * the current user, id, title and file path through insertCacheData. An id of 0 skips caching.
	 */
	private void saveData(JSONObject json) {
		if (json != null && data.getId() != 0) {
			JSONObject tipJson = Util.getJSONObjectInJSON(json, "tip");
			String filename = data.getId() + ".json";
			File cachDir = Util.getTipsCacheDataDir();
			String dataPath = cachDir.getAbsolutePath() + File.separator
					+ filename;
			Util.writeCache(json.toString(), filename, cachDir);

			int userID = Util.getCurrentUserId();
			String title = Util.getStringValueInJSON(tipJson, "title");
			mgr.insertCacheData(userID, "" + data.getId(), 1, title, dataPath,
					3000, false, true);
		}
	}

	// 获取健康小贴士详情的地址
	private String obtainHealthTipsUrl() {
		String server = getResources().getString(R.string.server_url); // 获取服务器
		// The server URL fills the format resource; the caller appends the tip id.
		String temp = String.format(getResources().getString(
				R.string.obtain_health_tips_detail_url_v2), server);
		return temp;
	}

	private void findViewByID() {
		// Image options: the app icon serves as placeholder while loading, for an empty URI and on
		// failure, with memory and disk caching and corners rounded at radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_icon)
				.showImageForEmptyUri(R.drawable.app_icon)
				.showImageOnFail(R.drawable.app_icon).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
		k_top_left_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_left_btn.setOnClickListener(this);
		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);
		k_top_center_title.setText(getResources().getString(
				R.string.k_health_tips_detail));

		health_tips_title = (TextView) findViewById(R.id.health_tips_title);
		health_tips_time = (TextView) findViewById(R.id.health_tips_time);
		health_tips_content = (TextView) findViewById(R.id.health_tips_content);
		health_tips_source = (TextView) findViewById(R.id.health_tips_source);
		health_tips_image = (ImageView) findViewById(R.id.health_tips_image);
		vStub = (ViewStub) findViewById(R.id.stub_load);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Reports usable connectivity: true if the active network is available, or connected in
	 * CONNECTED state. Any exception counts as offline, and offline always shows a long neterror
	 * toast.
	 */
	public static boolean getNetworkAvailable(Context context) {
		boolean state = false;
		boolean b_available = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null)
					state = info.isAvailable()
							|| (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
				// On a mobile network, the prompt appears only while the application's notify flag
				// is set. Clearing the flag first means later checks skip the dialog until it is
				// set again.
				if (info != null && state
						&& (info.getType() == ConnectivityManager.TYPE_MOBILE)
						&& TalmeliaApplication.getSharedApplication()
								.isNotifyMobileNet()) {
					TalmeliaApplication.getSharedApplication()
							.setNotifyMobileNet(false);
					showNetConfigTip(context);
				}
				b_available = state;
			}
		} catch (Exception e) {
			ComonLog.v("NETWORK", "获取网络状态失败!" + e.toString());
		}
		if (!b_available)
			Toast.makeText(context, R.string.neterror, Toast.LENGTH_LONG)
					.show();
		return b_available;
	}

	/**
	 * Offers to open the system wireless settings; the negative button just dismisses.
	 */
	private static void showNetConfigTip(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置");
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page view and the "health_news_detail" event opened in onResume.
		AnalyticsFactory.getAnalyser().onActivityPause(this);
		AnalyticsFactory.getAnalyser().onEventEnd(this, "health_news_detail");
	}
}
