/*
 * Shows the logged-in user's profile (name, sex, birthday, height, weight, BMI with a category
 * label, registration time, head image and phone/QQ binding marks) and offers return, edit and
 * logout actions. onCreate builds the image options and then runs initResources, initViews,
 * setListeners and setUIData in that order. initViews must come before setUIData because it builds
 * fieldToUIValue, the map of JSON key to view id that setUIData and QQUserSetData iterate without
 * a null check. setUIData reads the "regInfo" object from the application's login user. It fills
 * each mapped view from that object, and for QQ users (userType 40) it also takes nickname, gender
 * and head image from the QQ profile on first login.
 */
package com.talmelia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:用户信息主页面
 * */
public class UserInfoActivity extends CommonActivity implements View.OnClickListener {
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	private TextView etName, tv_title, tv_sex, tv_bmi, tv_bmi_status, tv_height, tv_weight,
			et_data_birthday_user_info, registerTime;
	private RoundImageView iv_user_head;
	private ImageView mobile_bindimage, qq_bindimage;
	private ImageView btnClose, btnConfirm;
	/**
	 * Shows default_photo while loading and for an empty URI, and caches images in memory and on
	 * disk; initUserHeadImg passes these options to ImageLoader.
	 */
	private DisplayImageOptions options;
	/**
	 * Corner radius in dip; setUserHeadIcon converts it with dipToPx before rounding the bitmap.
	 */
	private static final int HEAD_ICON_RADIUS = 2;
	/**
	 * Set in initResources to exactly one fraction digit, so a BMI of 22 shows as "22.0" and 22.46
	 * as "22.5" (the separator follows the default locale).
	 */
	private NumberFormat nf = null;

	/**
	 * The four fields below are filled from the extras of each new intent delivered to
	 * onNewIntent.
	 */
	private String from;
	private String QQOpenId;
	private String QQAccessToken;
	private String QQAccessTokenExpireTime;

	private int save_height;
	private int save_weight;
	private String dateStr;
	private int age;
	private int bmi;
	private int gender;

	private String userInfoSaveUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_user_info2);

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_photo)
				.showStubImage(R.drawable.default_photo).cacheInMemory().cacheOnDisc().build();

		initResources();
		initViews();
		setListeners();
		setUIData();
	}

	/**
	 * Built lazily by getFieldToUIItem; each key is a field name in "regInfo" and each value is
	 * the id of the view that shows it.
	 */
	private HashMap<String, Integer> fieldToUIValue = null;
	private boolean headimg_changed = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);// must store the new intent, otherwise getIntent()
							// will return the old one
		Intent inent = getIntent();
		QQAccessToken = inent.getStringExtra("accesstoken");
		QQOpenId = inent.getStringExtra("openid");

		// The literal "$OPID$" is normalized to null, so later code sees it the same as a missing
		// open id.
		if (QQOpenId != null && !QQOpenId.isEmpty()) {
			if (QQOpenId.equals("$OPID$")) {
				QQOpenId = null;
			}
		}

		QQAccessTokenExpireTime = inent.getStringExtra("accesstokenexpiretime");
		from = inent.getStringExtra("from");
		System.out.println("LogoFragment:from:" + from + ",QQOpenId" + QQOpenId
				+ ",QQAccessTokenExpireTime" + QQAccessTokenExpireTime);
	}

	private void initResources() {
		String token = getToken();
		// A null token yields the bare save URL rather than one ending in "null".
		userInfoSaveUrl = getServiceUrl(R.string.save_edit_user_url)
				+ (token == null ? "" : token);
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_account_title));
		tv_title.setVisibility(View.VISIBLE);
		registerTime = (TextView) findViewById(R.id.register_time);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_bmi_status = (TextView) findViewById(R.id.tv_bmi_status);
		et_data_birthday_user_info = (TextView) findViewById(R.id.et_data_birthday_user_info);
		btnClose = (ImageView) findViewById(R.id.k_header_iv_return);
		btnConfirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		btnConfirm.setImageResource(R.drawable.k_btn_edit_selector);
		btnConfirm.setVisibility(View.VISIBLE);
		etName = (TextView) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_user_head = (RoundImageView) findViewById(R.id.iv_user_head);
		tv_bmi = (TextView) findViewById(R.id.tv_bmi);
		mobile_bindimage = (ImageView) findViewById(R.id.mobile_bindimage);
		qq_bindimage = (ImageView) findViewById(R.id.qq_bindimage);
		// Records the layout's initial birthday text in dateStr and writes it back unchanged.
		dateStr = et_data_birthday_user_info.getText().toString();
		et_data_birthday_user_info.setText(dateStr);
		// Builds the key-to-view map here so it exists before setUIData runs.
		getFieldToUIItem();
	}

	private void setListeners() {
		btnClose.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Return reopens the home screen with refresh_mainpage set and finishes this activity.
		if (id == R.id.k_header_iv_return) {
			Intent intent = new Intent(UserInfoActivity.this,
					HomeFragmentActivity.class);
			intent.putExtra("refresh_mainpage", true);
			startActivity(intent);
			finish();
		} else if (id == R.id.k_header_iv_confirm) {
			// checkLogin(false) shows no toast itself, so the explicit toast below is the only
			// message when not logged in.
			boolean isLogin = checkLogin(false);
			if (isLogin) {
				Intent intent = new Intent(UserInfoActivity.this,
						EditUserInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(context, "您还没有登录，请先登录后再编辑信息！", Toast.LENGTH_LONG)
						.show();
			}
		} else if (id == R.id.btn_logout) {// 退出登陆
			JSONObject loginUser = TalmeliaApplication.getSharedApplication()
					.getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				// optInt yields 0 when the key is absent, so this string is "0" rather than empty
				// in that case.
				String userType = "" + curUser.optInt("userType");

				// A user counts as a QQ user if either the stored type or the static
				// TalmeliaApplication.userType is 40.
				if ((userType != null && !userType.equals("") && userType
						.equals("40")) || TalmeliaApplication.userType == 40) {
					// QQ logout also removes the stored QQ profile and the cached
					// QQ_login_user.json file, and resets the static type to 0.
					SharedPreferencesUtil.deleteQQLoginUserInfo(this);
					SharedPreferencesUtil.deleteLoginUser(this);

					TalmeliaApplication.getSharedApplication().setLoginUser(
							null);
					TalmeliaApplication.getSharedApplication().setLoginInfo(
							null);
					TalmeliaApplication.getSharedApplication().setLogin(false);

					TalmeliaApplication.userType = 0;

					deleteCache("QQ_login_user.json");
				} else {
					// Other users only have the stored login user and the in-memory login state
					// cleared.
					SharedPreferencesUtil.deleteLoginUser(this);

					TalmeliaApplication.getSharedApplication().setLoginUser(
							null);
					TalmeliaApplication.getSharedApplication().setLoginInfo(
							null);
					TalmeliaApplication.getSharedApplication().setLogin(false);

				}

			} catch (JSONException e) {
				// If "regInfo" is missing, the state cleanup above is skipped, but the toast and
				// navigation below still run.
				e.printStackTrace();
			}

			Toast.makeText(this, "退出登陆成功", Toast.LENGTH_LONG).show();

			Intent intent = new Intent(UserInfoActivity.this,
					HomeFragmentActivity.class);
			intent.putExtra("refresh_mainpage", true);
			startActivity(intent);
		}
	}

	private void setUserHeadIcon(Bitmap bmp, String file) {
		// A null bitmap leaves the view unchanged; the tag records which file the shown image came
		// from.
		if (bmp != null) {
			Bitmap roundbmp = Util.getRoundedCornerBitmap(bmp,
					dipToPx(HEAD_ICON_RADIUS));
			iv_user_head.setImageBitmap(roundbmp);
			if (file != null && file.length() > 0) {
				iv_user_head.setTag(file);
			}
			iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	private void initUserHeadImg(String imgUrl) {
		if (imgUrl != null) {
			String path = imgUrl;
			if ((imgUrl != null && !imgUrl.isEmpty())
					&& (!imgUrl.startsWith("http"))) {
				path = "file://" + imgUrl;
			}
			try {
				imageLoader.displayImage(path, iv_user_head, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Sets the loaded bitmap on the head view again once loading
								// completes.
								if (loadedImage != null) {
									iv_user_head.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HashMap<String, Integer> getFieldToUIItem() {
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("bmi", R.id.tv_bmi);
			fieldToUIValue.put("height", R.id.tv_height);
			fieldToUIValue.put("weight", R.id.tv_weight);
			fieldToUIValue.put("registerTime", R.id.register_time);

			// The binding keys map to ImageViews, which the fill loops handle by switching the
			// icon rather than setting text.
			fieldToUIValue.put("bindedMobile", R.id.mobile_bindimage);
			fieldToUIValue.put("bindedOpenId", R.id.qq_bindimage);
		}
		return fieldToUIValue;
	}

	private void setUIData() {
		// When not logged in, nothing is filled and the views keep their layout defaults.
		boolean b = checkLogin(false);
		if (b == true) {
			JSONObject mJO = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				// getJSONObject throws if "regInfo" is absent; the catch at the end then leaves
				// every view, sex included, unfilled.
				JSONObject curUser = mJO.getJSONObject("regInfo");
				int sex = Util.getIntValueInJSON(curUser, "sex");
				String userType = "" + curUser.optInt("userType");
				if ((userType != null && !userType.equals("") && userType
						.equals("40")) || TalmeliaApplication.userType == 40) {
					// The flag defaults to -1 when unset; only a stored 0 selects the first-login
					// path that reads the QQ profile.
					SharedPreferences sp = getSharedPreferences(
							"qquser_first", 0);
					int isfirst = sp.getInt("qquser_first", -1);//第一次登陆的QQ用户
					if (isfirst == 0) {

						JSONObject QQUserInfo = TalmeliaApplication
								.getSharedApplication().getQQLoginUser();
						String QQnickName = QQUserInfo.optString("nickname");
						String headUrl = QQUserInfo
								.optString("figureurl_qq_1");
						String gender = QQUserInfo.optString("gender");
						// The common fields are filled first, so the nickname set just below
						// overwrites whatever et_name received.
						QQUserSetData(curUser);

						// Only "女" maps to 0 (female); any other value, including a missing one,
						// maps to 1.
						if (gender == null || gender.equals("")
								|| !gender.equals("女")) {
							sex = 1;
						} else {
							sex = 0;
						}

						if (QQnickName == null || QQnickName.length() == 0) {
							etName.setText("主人");
						} else {
							etName.setText(QQnickName);
						}
						initUserHeadImg(headUrl);
					} else {
						QQUserSetData(curUser);
						String imgUrl = Util.getStringValueInJSON(curUser,
								"headimg");
						ComonLog.d(TAG, "headImg=" + imgUrl);

						initUserHeadImg(imgUrl);
					}
				} else {
					// HashMap iteration order is unspecified, so each key is rendered
					// independently of the others.
					Set<String> keys = fieldToUIValue.keySet();
					for (String key : keys) {
						if (key.equals("password"))
							continue;

						int resID = fieldToUIValue.get(key);
						View v = findViewById(resID);

						String value = Util.getStringValueInJSON(curUser, key);

						if (v instanceof TextView) {
							TextView editTxt = (TextView) v;
							// Birthday keeps only its first ten characters, e.g. "1990-05-12
							// 00:00:00" becomes "1990-05-12".
							if (resID == R.id.et_data_birthday_user_info
									&& value != null && value.length() > 10) {
								value = value.substring(0, 10);
							} else if (resID == R.id.tv_height) {// 身高
								if (!value.isEmpty()) {
									value = value + "CM";
								}
							} else if (resID == R.id.tv_weight) {// 体重
								if (!value.isEmpty()) {
									value = value + "KG";
								}
							} else if (resID == R.id.register_time) {// 注册时间
								if (!value.isEmpty()) {
									value = "注册时间：" + value;
								}
							} else if (resID == R.id.et_name) {
								if (value.isEmpty()) {
									value = "主人";
								}
							} else if (resID == R.id.tv_bmi) {
								double mBMIValue = 0;
								try {
									mBMIValue = Double.parseDouble(value);
								} catch (Exception e) {
									e.printStackTrace();
									mBMIValue = Double.NaN;
									tv_bmi_status.setText("");
								}

								value = Double.isNaN(mBMIValue) ? "" : nf.format(mBMIValue);

								if (mBMIValue >= 18.5 && mBMIValue <= 23.9) {
									tv_bmi_status.setText("正常");
								}
								if (mBMIValue < 18.5) {
									tv_bmi_status.setText("偏瘦");
								} else if (mBMIValue >= 24 && mBMIValue < 28) {
									tv_bmi_status.setText("偏胖");
								} else if (mBMIValue >= 28 && mBMIValue < 30) {
									tv_bmi_status.setText("肥胖");
								} else if (mBMIValue >= 30 && mBMIValue < 40) {
									tv_bmi_status.setText("重度肥胖");
								} else if (mBMIValue >= 40) {
									tv_bmi_status.setText("极重度肥胖");
								}
							}
							if (value != null)
								editTxt.setText(value);
						} else if (v instanceof ImageView) {
							final ImageView imageview = (ImageView) v;
							// The bound icon is used only when the stored value is longer than ten
							// characters; otherwise the layout's image stays.
							if (resID == R.id.mobile_bindimage
									&& value != null && value.length() > 10) {
								imageview.setImageResource(R.drawable.mobile_bind);
							} else if (resID == R.id.qq_bindimage
									&& value != null && value.length() > 10) {
								imageview.setImageResource(R.drawable.qq_bind);
							}
						}
					}
					// The head image is loaded after the field loop, from the "headimg" field.
					String imgUrl = Util.getStringValueInJSON(curUser, "headimg");
					ComonLog.d(TAG, "headImg=" + imgUrl);
					initUserHeadImg(imgUrl);
				}

				// A sex of 0 shows "女" and any other value shows "男".
				if (sex == 0) {
					tv_sex.setText("女");
				} else {
					tv_sex.setText("男");
				}
				ComonLog.d(TAG, "设置界面的用户信息:" + curUser.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders fields the same way as the non-QQ loop in setUIData, with two differences: the phone
	 * icon also requires the value not to be the text "null", and the QQ icon is set whenever its
	 * key is reached.
	 */
	public void QQUserSetData(JSONObject curUser) {
		Set<String> keys = fieldToUIValue.keySet();
		for (String key : keys) {
			if (key.equals("password"))
				continue;

			int resID = fieldToUIValue.get(key);
			View v = findViewById(resID);

			String value = Util.getStringValueInJSON(curUser, key);

			if (v instanceof TextView) {
				TextView editTxt = (TextView) v;
				if (resID == R.id.et_data_birthday_user_info && value != null
						&& value.length() > 10) {
					value = value.substring(0, 10);
				} else if (resID == R.id.tv_height) {// 身高
					if (!value.isEmpty()) {
						value = value + "CM";
					}
				} else if (resID == R.id.tv_weight) {// 体重
					if (!value.isEmpty()) {
						value = value + "KG";
					}
				} else if (resID == R.id.register_time) {// 注册时间
					if (!value.isEmpty()) {
						value = "注册时间：" + value;
					}
				} else if (resID == R.id.et_name) {
					if (value.isEmpty()) {
						value = "主人";
					}
				} else if (resID == R.id.tv_bmi) {
					double mBMIValue = 0;
					try {
						mBMIValue = Double.parseDouble(value);
					} catch (Exception e) {
						e.printStackTrace();
						mBMIValue = Double.NaN;
						tv_bmi_status.setText("");
					}

					value = Double.isNaN(mBMIValue) ? "" : nf.format(mBMIValue);

					if (mBMIValue >= 18.5 && mBMIValue <= 23.9) {
						tv_bmi_status.setText("正常");
					}
					if (mBMIValue >= 18.5 && mBMIValue <= 23.9) {
						tv_bmi_status.setText("正常");
					}
					if (mBMIValue < 18.5) {
						tv_bmi_status.setText("偏瘦");
					} else if (mBMIValue >= 24 && mBMIValue < 28) {
						tv_bmi_status.setText("偏胖");
					} else if (mBMIValue >= 28 && mBMIValue < 30) {
						tv_bmi_status.setText("肥胖");
					} else if (mBMIValue >= 30 && mBMIValue < 40) {
						tv_bmi_status.setText("重度肥胖");
					} else if (mBMIValue >= 40) {
						tv_bmi_status.setText("极重度肥胖");
					}
				}
				if (value != null)
					editTxt.setText(value);
			} else if (v instanceof ImageView) {
				final ImageView imageview = (ImageView) v;
				if (resID == R.id.mobile_bindimage && value != null
						&& !value.equals("null") && value.length() > 10) {
					imageview.setImageResource(R.drawable.mobile_bind);
				} else if (resID == R.id.qq_bindimage) {// 如果是qq登陆
					imageview.setImageResource(R.drawable.qq_bind);

				}
			}
		}
	}

	/** check login is ready? */
	private boolean checkLogin(boolean isTip) {
		boolean b = TalmeliaApplication.getSharedApplication().isLogin();
		if (b == false && isTip) {
			Toast.makeText(this,
					getResources().getString(R.string.k_auth_not_login), 0)
					.show();
		}
		return b;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to the analytics analyser as a pair, each after the super
		// call.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

}
