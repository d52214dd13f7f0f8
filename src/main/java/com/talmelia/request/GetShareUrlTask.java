/*
 * Fetches a share address from a server in the background and stores it in shared preferences.
 * When isShowLoad is set, a non-cancelable progress dialog is shown before the request and
 * dismissed afterwards. doInBackground requests the URL only when the network is available. It
 * reads "shareAddress" when "errorCode" is 0, and onPostExecute saves any non-null result.
 */
package com.talmelia.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import org.json.JSONObject;

public class GetShareUrlTask extends AsyncTask<Void, Void, String> {

	private Context context;

	private String url = "";

	private ProgressDialog pBar;

	private boolean isShowLoad;

	public GetShareUrlTask(Context mcontext, String mcontextUrl, boolean isShowLoad) {
		this.context = mcontext;
		this.url = mcontextUrl;
		this.isShowLoad = isShowLoad;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (isShowLoad) {
				pBar = new ProgressDialog(context);
				pBar.setMessage("正在获取，请稍候！");
				pBar.setIndeterminate(true);
				pBar.setCancelable(false);
				pBar.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	protected String doInBackground(Void... params) {
		JSONObject jObject = null;
		String result = null;
		// Starting empty means a nonzero errorCode or a thrown exception returns "", which
		// onPostExecute still saves.
		String shareurl = "";
		try {
			if (Util.getNetworkIsAvailable(context)) {
				result = Util.getContent(url).toString();
			}
			// TextUtils.isEmpty covers both null and "", so having no network returns null and
			// nothing is saved.
			if (TextUtils.isEmpty(result)) {
				shareurl = null;
			} else {
				if (result != null) {
					jObject = new JSONObject(result);
					int errorCode = jObject.getInt("errorCode");
					if (errorCode == 0) {
						shareurl = jObject.optString("shareAddress");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return shareurl;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (isShowLoad) {
				// The same flag gates both creating and dismissing the dialog, so pBar is only
				// touched when it was built.
				pBar.dismiss();
			}
			if (result != null) {
				SharedPreferencesUtil.saveShareUrl(context, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
