/*
 * Shows the family members held by the application in a list and, on demand, swaps the list for a
 * form that adds a new member. The form collects a name, birthday, gender, height and weight from
 * two seek bars, and a head picture from PhotoTakingDialog. UI callbacks keep derived values (bmi,
 * age, gender, save_height, save_weight, photo_path) in fields, and setData and getUserInfo later
 * read them. The confirm button first reveals the form; a second tap checks the input and then
 * posts it from a worker thread. The main-thread handler takes the reply, stores the new member in
 * the application list and the local database, and restores the list view.
 */
package com.talmelia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * One instance is the listener for both seek bars, every clickable view, the date picker and the
 * gender radio group, so each callback switches on the view id to tell its sources apart.
 */
public class FamilyEditActivity extends CommonActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Formats bmi with exactly one fraction digit in the default locale, so an int bmi of 22 is
	 * sent as "22.0".
	 */
	private NumberFormat nf = null;
	private ListView mListView;
	private ImageView btnLeftBack, btnPlus, noData;
	private TextView btn_complete_habits;
	private LinearLayout layout;
	private FamilyMebAdapter mAdapter;
	/**
	 * bmi is the truncated integer from the last calculateBMI call and age is in whole years; both
	 * keep their previous values when a recalculation is skipped.
	 */
	private int bmi, age;
	/**
	 * Holds the familyId from a successful reply only while setUIData runs, then goes back to
	 * empty, so the "id" sent for a new member is the empty string.
	 */
	private String mFid = "";
	/**
	 * Cache path of the chosen head picture. It stays null until handlePhoto stores a picture, and
	 * it is both uploaded with the form and stored as the bean's head image.
	 */
	private String photo_path = null;
	private SeekBar heightSeekBar, weightSeekBar;
	// 身高值，体重值，BMI，生日
	private TextView tv_height, tv_weight, tv_bmi, et_data_birthday;
	private RadioButton btn_man, btn_women;
	private RoundImageView iv_user_head;
	private EditText etName;
	private RadioGroup radioGroup;

	// 存储用户表单信息，这些信息当做参数提交请求
	private HashMap<String, String> registerInfo = null;
	/**
	 * Built once in onCreate from the service URL with the token appended, or with nothing
	 * appended when the token is null.
	 */
	private String userInfoSaveUrl;

	protected ProgressDialog progressDlg = null;
	/**
	 * Set to 0 for the first radio button and 1 for the second, and 0 until the selection changes;
	 * getUserInfo reads the radio button directly instead.
	 */
	private int gender;
	/**
	 * 区分意图
	 */
	private String intentString;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker in
	 * sendUserInfo posts its result here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whether the request succeeded or
			// failed.
			FamilyEditActivity.this.closeProgressDialog();
			// Code 2102 is what sendUserInfo posts when Util.isSuccessful accepts the reply.
			if (msg.what == 2102) {
				Toast.makeText(FamilyEditActivity.this, "添加家庭成员成功", 0).show();
				JSONObject resultInfo = (JSONObject) msg.obj;
				mFid = Util.getString(resultInfo, "familyId");
				ComonLog.print("logStr" + mFid);
				// 这里把表单的数据添加到家庭成员集合里

				setUIData();
				// Cleared after setUIData has copied it into the bean, so the next add does not
				// reuse the previous member's id.
				mFid = "";
				// When the screen was opened with the "mainfragment" extra, it returns to the home
				// screen after adding; otherwise it goes back to the list.
				if (intentString != null && intentString.length() > 0) {
					Intent i = new Intent(FamilyEditActivity.this,
							HomeFragmentActivity.class);
					startActivity(i);
					finish();
				} else {
					layout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}

				btnPlus.setImageDrawable(getResources().getDrawable(
						R.drawable.k_btn_plus_selector));

			} else if (msg.what == 2103) {
				// The form stays visible and the confirm icon is restored, so the next confirm tap
				// submits the same input again.
				Toast.makeText(FamilyEditActivity.this, "添加家庭成员失败", 0).show();
				btnPlus.setImageDrawable(getResources().getDrawable(
						R.drawable.k_img_common_confirm));
			}

			else if (msg.what == 5009) {
				Toast.makeText(FamilyEditActivity.this,
						R.string.modify_successful_msg, Toast.LENGTH_SHORT)
						.show();
				// The message object is taken as the new password; it is written into the
				// application's login user and persisted through SharedPreferencesUtil.
				String newPassword = (String) msg.obj;
				// save user info
				LoginUser loginUser = TalmeliaApplication
						.getSharedApplication().getLoginInfo();
				loginUser.user_password = newPassword;
				SharedPreferencesUtil.saveLoginUser(FamilyEditActivity.this,
						loginUser);
			} else if (msg.what == 5010) {
				// 头像上传成功
				JSONObject obj = (JSONObject) msg.obj;
			} else if (msg.what == 5021) {
				// 下载远程图片文件作为头像
				Bitmap headBitmap = (Bitmap) msg.obj;
				// A downloaded bitmap has no local file, so the head view's tag is set to null.
				setUserHeadIcon(headBitmap, null);
			} else if (msg.what == 5022) {
				Toast.makeText(FamilyEditActivity.this, "获取头像失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Last seek bar values after clamping. They stay 0 until the first seek bar callback, and
	 * calculateBMI then falls back to the text hints.
	 */
	private int save_height;
	private int save_weight;
	private List<FamilyDataBean> mList;

	/**
	 * Views are bound before init because init attaches listeners to them, and intentString is
	 * read before init because init uses it to open straight on the form.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_list_families);
		String token = getToken();
		userInfoSaveUrl = getServiceUrl(R.string.add_edit_user_murl)
				+ (token == null ? "" : token);
		mListView = (ListView) findViewById(R.id.k_family_list);
		btnLeftBack = (ImageView) findViewById(R.id.k_header_iv_return);
		btnPlus = (ImageView) findViewById(R.id.k_header_iv_confirm);
		layout = (LinearLayout) findViewById(R.id.k_family_add);
		noData = (ImageView) findViewById(R.id.no_family_meb);

		TextView title = (TextView) findViewById(R.id.k_header_tv_title);
		title.setText(R.string.k_left_menu_familiy);
		title.setTextSize(22);
		title.setVisibility(View.VISIBLE);
		btnPlus.setImageDrawable(getResources().getDrawable(
				R.drawable.k_btn_plus_selector));

		heightSeekBar = (SeekBar) findViewById(R.id.m_height_seekbar);
		weightSeekBar = (SeekBar) findViewById(R.id.m_weight_seekbar);

		tv_height = (TextView) findViewById(R.id.m_tv_height);
		tv_weight = (TextView) findViewById(R.id.m_tv_weight);
		btn_women = (RadioButton) findViewById(R.id.m_shake_radio_one);
		btn_man = (RadioButton) findViewById(R.id.m_shake_radio_two);
		et_data_birthday = (TextView) findViewById(R.id.m_et_data_birthday);
		radioGroup = (RadioGroup) findViewById(R.id.m_radiogroup);
		etName = (EditText) findViewById(R.id.m_et_name);

		btn_complete_habits = (TextView) findViewById(R.id.m_btn_complete_habits);

		iv_user_head = (RoundImageView) findViewById(R.id.m_iv_user_head);
		// Builds fieldToUIValue now, because getUserInfo reads the map without a null check.
		getFieldToUIItem();// 初始化字段和表单项映射集合
		intentString = getIntent().getStringExtra("mainfragment");
		init();
	}

	@Override
	public String getServiceUrl(int stringId) {
		return Util.getServiceUrl(this, stringId);
	}

	/**
	 * Run from both onCreate and onResume. It sets up the bmi formatter, takes the family list
	 * from the application when a user is logged in, chooses between the list and the empty-state
	 * image, and attaches every listener.
	 */
	private void init() {

		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

		// 初始化第一次进入添加家庭成员页面，把已有的家庭成员数据赋给集合.
		if (TalmeliaApplication.getSharedApplication().isLogin()) {
			// 从集合种取里面的数据
			mList = TalmeliaApplication.getSharedApplication()
					.getAllFamilyUserList();
		}

		// When nobody is logged in, mList stays null and only the empty-state image is shown.
		if (mList != null) {
			noData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// The adapter is created only on the first call, so it keeps wrapping the list object
			// it was given then, even if later calls fetch a different one.
			if (mAdapter == null) {
				mAdapter = new FamilyMebAdapter(mList);
			}
			// An empty list shows the empty-state image; one or more members show the list.
			if (mList.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noData.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		} else {
			noData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		// The "mainfragment" extra opens the screen directly on the form, with the confirm icon in
		// the header.
		if (intentString != null && intentString.length() > 0) {
			btnPlus.setImageDrawable(getResources().getDrawable(
					R.drawable.k_img_common_confirm));
			mListView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
		mListView.setAdapter(mAdapter);

		btnLeftBack.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		layout.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long id) {

				Intent i = new Intent(FamilyEditActivity.this,
						FamilyMebDetailActivity.class);
				Bundle bundle = new Bundle();
				// The cast only works if the bean is Parcelable; the row position travels with it,
				// and this screen finishes once the detail screen starts.
				bundle.putParcelable("familydetail", (Parcelable) mList.get(arg2));
				bundle.putInt("position", arg2);
				bundle.putBoolean("fromMeb", true);
				i.putExtras(bundle);
				startActivity(i);
				FamilyEditActivity.this.finish();

			}
		});

		// 监听seekbar的变化
		heightSeekBar.setOnSeekBarChangeListener(this);
		weightSeekBar.setOnSeekBarChangeListener(this);
		et_data_birthday.setOnClickListener(this);
		// 监听性别选择
		radioGroup.setOnCheckedChangeListener(this);
		iv_user_head.setOnClickListener(this);
		btn_complete_habits.setOnClickListener(this);

	}

	/**
	 * Reads the bitmap under the "data" extra, saves it into the cache, shows a compressed copy or
	 * the full bitmap when compression returns null, and records the cache path for upload.
	 */
	private void handlePhoto(Intent data) {
		if (data == null)
			return;

		Bundle extras = data.getExtras();
		ComonLog.d("extras is null?", (extras == null) + "");
		if (extras != null) {
			// 从PhotoTakingDialog返回，
			// 如果是成功保存到cache文件夹，返回cache文件夹文件的绝对路径
			Bitmap image = (Bitmap) extras.getParcelable("data");
			String imageFilepath = Util.saveBitmapToCacheByStream(image,
					Util.getPhotoFileName());
			ComonLog.d("imageFilepath is null?", imageFilepath == null ? "imageFilepath is null"
					: "imageFilepath=" + imageFilepath);
			if (image != null) {
				// 压缩图片
				int size = 2;
				Bitmap thumbImg = Util.getCompressBitmap(imageFilepath, size);
				if (thumbImg != null) {
					// 显示缩略图
					setUserHeadIcon(thumbImg, imageFilepath);
				}

				else {
					setUserHeadIcon(image, imageFilepath);
				}
				photo_path = imageFilepath;
			}
		}
	}

	@Override
	public int dipToPx(int dip) {
		final DisplayMetrics displayMetrics = getResources()
				.getDisplayMetrics();
		ComonLog.d("CommonActivity", "density=" + displayMetrics.density);
		return (int) (dip * displayMetrics.density + 0.5f);
	}

	/**
	 * 设置头像的显示
	 * 
	 * @param bmp
	 */
	private void setUserHeadIcon(Bitmap bmp, String file) {
		if (bmp != null) {
			// 对显示的bitmap进行缩放
			iv_user_head.setImageBitmap(bmp);
			iv_user_head.setTag(file);
			iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		AnalyticsFactory.getAnalyser().onActivityResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);

	}

	/**
	 * Checks run in this order: the name must be non-empty, the network must be up, and the local
	 * database must have no member with that name (getFamilyByName > 0 means one exists). Each
	 * failed check shows a toast and shows no progress dialog.
	 */
	private void saveUserInfo() {
		if (etName.getText().toString().length() > 0) {
			if (!NetUtils.isConnect(this)) {
				Toast.makeText(this, R.string.neterror, 0).show();
			} else {

				DBManager dbManager = new DBManager(this);
				if (dbManager.getFamilyByName(etName.getText().toString()) > 0) {
					Toast.makeText(this, "该家庭成员已存在", 0).show();
				} else {
					showProgress(getResources().getString(R.string.saving_msg));
					sendUserInfo();
				}
			}
		} else {
			Toast.makeText(this, "请输入家庭成员名称", 0).show();
		}
	}

	/**
	 * Sets the field to null after dismissing, so a second call does nothing.
	 */
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * Any open dialog is closed first, so only one is ever shown; it cannot be cancelled, so the
	 * user waits for the handler to close it.
	 */
	public void showProgress(String msg) {
		closeProgressDialog();

		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	// 提交用户修改
	private void sendUserInfo() {
		new Thread() {
			public void run() {
				// getUserInfo, and setData through it, run here on the worker thread and read the
				// form views' current contents.
				registerInfo = getUserInfo();
				ComonLog.d("userInfoSaveUrl", userInfoSaveUrl);
				JSONObject resultInfo = Util.modifyUser(userInfoSaveUrl, registerInfo,
						photo_path);

				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;

				if (isSuccessful(resultInfo)) {
					mMsg.what = 2102;
				} else {
					mMsg.what = 2103;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	private HashMap<String, Integer> fieldToUIValue = null;

	/**
	 * Maps each request field name to an index that getUserInfo switches on. It is built once and
	 * reused afterwards.
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("id", 0);
			fieldToUIValue.put("userId", 1);
			fieldToUIValue.put("familyName", 2);
			fieldToUIValue.put("height", 3);
			fieldToUIValue.put("weight", 4);
			fieldToUIValue.put("birthday", 5);
			fieldToUIValue.put("createDate", 6);

		}
		return fieldToUIValue;

	}

	/**
	 * 根据表单内容构造家庭成员数据
	 * 
	 * @return 待保存的FamilyDataBean对象
	 */
	private FamilyDataBean setData() {
		FamilyDataBean mFamBean = new FamilyDataBean();
		mFamBean.setFid(mFid);
		mFamBean.setUserId(String.valueOf(TalmeliaApplication
				.getSharedApplication().getLoginInfo()._id));
		mFamBean.setFamilyName(etName.getText().toString());
		mFamBean.setBirthday(et_data_birthday.getText().toString());
		mFamBean.setBmi(String.valueOf(calculateBMI()));
		mFamBean.setSex(gender);

		// 当前系统日期作为创建日期
		Date myDate = new Date();
		String src_pattern = "yyyy-MM-dd";
		SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
		String date = src_format.format(myDate).toString();
		mFamBean.setCreateDate(date);
		// Height and weight come from the seek bars' current progress, which onProgressChanged
		// keeps at no less than 40 and 30.
		mFamBean.setHeight(String.valueOf(heightSeekBar.getProgress()));
		mFamBean.setWeight(String.valueOf(weightSeekBar.getProgress()));
		mFamBean.setHeadImg(photo_path);
		mFamBean.setBmi(String.valueOf(bmi));
		mFamBean.setAge(age);

		return mFamBean;
	}

	/**
	 * Adds the new member to the application's list and to the local database, then refreshes the
	 * adapter. It only switches between the list and the empty-state image when the screen was not
	 * opened from the main fragment.
	 */
	private void setUIData() {
		FamilyDataBean mFamBean = setData();
		if (mFamBean != null) {

			TalmeliaApplication.getSharedApplication().addAFamilyUser(
					mFamBean);
			DBManager dbManager = new DBManager(this);
			dbManager.insertDBUserList(mFamBean);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			btnPlus.setImageDrawable(getResources().getDrawable(
					R.drawable.k_btn_plus_selector));
			if (intentString == null || intentString.length() <= 0) {
				if (mList != null && mList.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
				}
			}
		}

	}

	public static boolean isSuccessful(JSONObject resultInfo) {
		return Util.isSuccessful(resultInfo);
	}

	/**
	 * 取得表单填写的用户信息，用于提交到服务器
	 * 
	 * @return
	 */
	private HashMap<String, String> getUserInfo() {
		HashMap<String, String> userInfo = new HashMap<String, String>();
		Set<String> fields = fieldToUIValue.keySet();
		FamilyDataBean mFamBean = setData();
		for (String field : fields) {

			int resid = fieldToUIValue.get(field);
			if (resid == 0) {
				userInfo.put("id", mFamBean.getFid());
			} else if (resid == 1) {
				userInfo.put("userId", mFamBean.getUserId());
			} else if (resid == 2) {
				userInfo.put("familyName", mFamBean.getFamilyName());
			} else if (resid == 3) {
				userInfo.put("height", mFamBean.getHeight());
			} else if (resid == 4) {
				userInfo.put("weight", mFamBean.getWeight());
			} else if (resid == 5) {
				userInfo.put("birthday", mFamBean.getBirthday());
			} else if (resid == 6) {
				userInfo.put("createDate", mFamBean.getCreateDate());
			}
		}
		// Gender is read from the radio state here: "0" when btn_women is checked, "1" otherwise,
		// including when neither is checked.
		if (btn_women.isChecked()) {
			userInfo.put("gender", "0");
		} else {
			userInfo.put("gender", "1");
		}
		userInfo.put("token", getToken());

		try {
			userInfo.put("bmi", "" + nf.format(bmi));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			intent = new Intent(FamilyEditActivity.this,
					HomeFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.k_header_iv_confirm:

			// Needs a non-empty token. With the form hidden, a tap only reveals it; with the form
			// visible, a tap submits it. The header shows the confirm icon after either tap.
			if (getToken() != null && getToken().length() > 0) {
				if (layout.getVisibility() == View.VISIBLE) {
					saveUserInfo();

				} else {
					mListView.setVisibility(View.GONE);
					noData.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				btnPlus.setImageDrawable(getResources().getDrawable(
						R.drawable.k_img_common_confirm));
			} else {
				Toast.makeText(FamilyEditActivity.this, "请先登录", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.m_et_data_birthday:
			// The picker starts on today unless the birthday text parses as yyyy-MM-dd. A parse
			// failure, such as empty text, leaves myDate at today.
			Calendar d = Calendar.getInstance();
			Date myDate = new Date();
			if ((et_data_birthday != null)
					&& (et_data_birthday.getText() != null)) {
				String src_pattern = "yyyy-MM-dd";
				SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
				try {
					myDate = src_format.parse(et_data_birthday.getText()
							.toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			d.setTime(myDate);

			// Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so the month is
			// passed on unchanged.
			int year = d.get(Calendar.YEAR);
			int month = d.get(Calendar.MONTH);
			int day = d.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dlg = new DatePickerDialog(this, this, year,
					month, day);
			dlg.show();
			break;
		case R.id.m_iv_user_head:
			intent = new Intent(this, PhotoTakingDialog.class);
			intent.putExtra("needCrop", true);
			// Request code 1579 is the one onActivityResult routes to handlePhoto.
			this.startActivityForResult(intent, 1579);
			break;
		case R.id.m_btn_complete_habits:
			intent = new Intent(this, CompleteDatumActivity.class);
			startActivity(intent);

			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getCheckedRadioButtonId()) {
		case R.id.m_shake_radio_one:
			String one = btn_women.getText().toString();
			gender = 0;
			break;
		case R.id.m_shake_radio_two:
			String two = btn_man.getText().toString();
			gender = 1;
			break;

		}

	}

	/**
	 * Needs exactly 10 characters in yyyy-MM-dd form, otherwise the previous age is returned. For
	 * a birthday in month 6 on day 15, a check on month 6 day 14 gives current year minus birth
	 * year minus 1; from day 15 on, the minus 1 is dropped.
	 */
	private int calculateAge() {
		int t_year, t_month, t_day;
		String t_birthday = "" + et_data_birthday.getText();
		if ((t_birthday != null) && (t_birthday.length() == 10)) {

			int year = Integer.valueOf(t_birthday.substring(0, 4));
			int monthOfYear = Integer.valueOf(t_birthday.substring(5, 7));
			int dayOfMonth = Integer.valueOf(t_birthday.substring(8, 10));

			// 当前时间
			Calendar d = Calendar.getInstance(Locale.CHINA);
			Date myDate = new Date();
			d.setTime(myDate);
			t_year = d.get(Calendar.YEAR);
			// Calendar.MONTH从0开始，生日字符串中的月份从1开始
			t_month = d.get(Calendar.MONTH) + 1;
			t_day = d.get(Calendar.DAY_OF_MONTH);

			if ((t_month > monthOfYear)
					|| ((t_month == monthOfYear) && (t_day >= dayOfMonth))) {
				age = t_year - year;
			} else {
				age = t_year - year - 1;
			}

		}

		// 计算年龄
		return age;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's zero-based month goes straight into Calendar.MONTH, and the "MM" pattern
		// turns it back into a one-based month in the text. Age is then recomputed from that text.
		Calendar c = Calendar.getInstance();// 获取今天的日历对象
		c.set(Calendar.YEAR, year);// 设置年
		c.set(Calendar.MONTH, monthOfYear);// 设置月
		c.set(Calendar.DATE, dayOfMonth);// 设置日
		// 格式化
		String target_pattern = "yyyy-MM-dd";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		et_data_birthday.setText(target_format.format(c.getTime()));
		age = calculateAge();
	}

	/**
	 * BMI is weight in kg divided by the square of height in metres, truncated. For example, 65 kg
	 * at 170 cm gives 65 / 2.89 = 22.49, stored as 22.
	 */
	private int calculateBMI() {
		if ((save_height > 0) && (save_weight > 0)) {
			// 计算BMI
			bmi = (int) ((save_weight * 1.0) / (Math.pow(((save_height) / 100.0),
					2)));

		} else {
			// Before either seek bar has moved, height and weight come from the labels' hints with
			// their last two characters dropped, so a hint of "170cm" gives 170. Hints of two
			// characters or fewer leave bmi unchanged.
			if ((tv_height != null) && (tv_weight != null)
					&& (tv_height.getHint() != null)
					&& (tv_weight.getHint() != null)
					&& (tv_height.getHint().length() > 2)
					&& (tv_weight.getHint().length() > 2)) {
				save_height = Integer.valueOf(""
						+ tv_height.getHint().subSequence(
								0,
								tv_height.getHint().length() - 2));
				save_weight = Integer.valueOf(""
						+ tv_weight.getHint().subSequence(
								0,
								tv_weight.getHint().length() - 2));

				bmi = (int) ((save_weight * 1.0) / (Math.pow(((save_height) / 100.0),
						2)));

			}
		}
		return bmi;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		// A null intent returns before the request code is checked, so a cancelled photo pick
		// changes nothing.
		if (mIntent == null)
			return;
		switch (requestCode) {

		case 1579:
			ComonLog.d("handleActivityResult", "handlePhoto");
			handlePhoto(mIntent);
			break;

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Values below the minimum are pushed back up with setProgress and a toast: a height of 25
		// becomes 40 and shows "40cm". The clamped value is saved and bmi is recomputed.
		switch (seekBar.getId()) {

		case R.id.m_height_seekbar:
			if (progress < 40) {
				progress = 40;
				seekBar.setProgress(progress);

				Toast.makeText(FamilyEditActivity.this, "身高最小值为40cm,请选择大于40cm的值",
						Toast.LENGTH_LONG).show();

			}
			tv_height.setText(progress + "cm");
			save_height = progress;
			calculateBMI();
			break;
		case R.id.m_weight_seekbar:
			if (progress < 30) {
				progress = 30;
				seekBar.setProgress(progress);

				Toast.makeText(FamilyEditActivity.this, "体重最小值为30kg,请选择大于30kg的值",
						Toast.LENGTH_LONG).show();

			}
			tv_weight.setText(progress + "kg");
			save_weight = progress;
			calculateBMI();
			break;

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	final class ViewHolder {

		public TextView mTextView;
		public RoundImageView mImageView;
		public TextView mCreateText;
	}

	/**
	 * 通过异步，下载网络的图片
	 */
	class DownLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private int position;
		private ViewHolder vh;
		private String url;

		public DownLoadTask(String url, ViewHolder vh, int position) {
			super();
			this.position = position;
			this.vh = vh;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the default head picture as the background while the download runs.
			vh.mImageView.setBackgroundResource(R.drawable.k_btn_default_head_pic);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The row may have been recycled for another position while downloading. The bitmap is
			// only applied, and cached on the bean, if the view's tag still equals this task's
			// position.
			if (vh.mImageView.getTag().equals(position)) {

				vh.mImageView.setImageBitmap(result);
				if (mList != null && mList.size() > 0) {
					mList.get(position).setHeadImgCache(result);

				}

			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap b = Util.getCachedBitmapOfURL(url, 0);
			if (b == null) {
				b = Util.fetchImage(url, 0, true);
			}

			return b;
		}

	}

	/**
	 * adapter 适配器
	 */
	private class FamilyMebAdapter extends BaseAdapter {
		private List<FamilyDataBean> familyList;

		public FamilyMebAdapter(List<FamilyDataBean> list) {
			if (list == null) {
				familyList = new ArrayList<FamilyDataBean>();
			} else {
				familyList = list;
			}
		}

		@Override
		public int getCount() {
			return familyList.size();
		}

		@Override
		public FamilyDataBean getItem(int position) {
			return familyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches a new row only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FamilyEditActivity.this)
						.inflate(R.layout.k_family_activity_item, null);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.familyname);
				holder.mImageView = (RoundImageView) convertView
						.findViewById(R.id.headimg);
				holder.mCreateText = (TextView) convertView
						.findViewById(R.id.createtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FamilyDataBean bean = getItem(position);
			holder.mTextView.setText(bean.getFamilyName());
			// A member without a creation date shows a placeholder instead of the "created" label.
			if (bean.getCreateDate() == null) {
				holder.mCreateText.setText("未知");
			} else {
				holder.mCreateText.setText("创建时间 " + bean.getCreateDate());
			}
			// The tag is set before the download starts, so DownLoadTask can tell whether this row
			// still shows the same position.
			holder.mImageView.setTag(position);
			// Members without a head picture get the default image right away; the others start a
			// new DownLoadTask each time the row is bound.
			if (bean.getHeadImg() == null) {
				holder.mImageView.setImageResource(R.drawable.k_btn_default_head_pic);
			} else {
				new DownLoadTask(bean.getHeadImg(), holder, position)
						.execute();
			}

			return convertView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(FamilyEditActivity.this,
					HomeFragmentActivity.class);
			startActivity(i);
			finish();
			ret = true;
		}
		return ret;
	}
}
