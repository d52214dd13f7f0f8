/*
 * Shows the user's family members in a list and offers an inline form for adding a new member,
 * with name, birthday, sex, height, weight, BMI and an optional photo. The header plus button
 * switches from the list to the form. A second press while the form is visible checks the input,
 * shows a progress dialog and posts the form on a background thread. The result comes back through
 * mHandler on the UI thread. On success it builds a FamilyDataBean, adds it through the shared
 * application, writes mList to the database and refreshes the adapter. Photo results arrive
 * through startFramgent, and row avatars load asynchronously through DownLoadTask.
 */
package frame.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.CompleteDatumActivity;
import com.talmelia.activity.FamilyMebDetailActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.PhotoTakingDialog;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ListFamilieseFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,View.OnClickListener,
					DatePickerDialog.OnDateSetListener,RadioGroup.OnCheckedChangeListener{

	/**
	 * Name reported to the analytics service in onResume and onPause.
	 */
	private static final String TAG = ListFamilieseFragment.class.getSimpleName();
	/**
	 * Last slider values in cm and kg. They are zero until a slider moves or calculateBMI seeds
	 * them from the text hints.
	 */
	private int save_height;
	private int save_weight;
	private SeekBar heightSeekBar;
	private SeekBar weightSeekBar;
	private TextView tv_height;
	private TextView tv_weight;
	private TextView tv_bmi;
	private RadioButton btn_women;
	private RadioButton btn_man;
	private TextView et_data_birthday;
	private RadioGroup radioGroup;
	private EditText etName;
	private TextView btn_complete_habits;
	/**
	 * 0 when the first radio button is checked and 1 for the second; set by onCheckedChanged and
	 * copied into the new bean.
	 */
	private int gender;
	private int age;
	/**
	 * Integer BMI, truncated, written by calculateBMI and sent by getUserInfo.
	 */
	private int bmi;
	/**
	 * Formats with exactly one fraction digit, so a bmi of 22 is sent as "22.0" with the locale's
	 * decimal separator.
	 */
	private NumberFormat nf = null;
	/**
	 * Built once in onCreate with the login token appended; without a token at that moment nothing
	 * is appended.
	 */
	private String userInfoSaveUrl;
	/**
	 * Maps request field names to the view ids that getUserInfo reads them from.
	 */
	private HashMap<String, Integer> fieldToUIValue = null;
	/**
	 * Cache file path of the last picked photo. It is uploaded with the form and stored as the new
	 * member's head image.
	 */
	private String photo_path = null;
	protected ProgressDialog progressDlg = null;
	private HashMap<String, String> registerInfo = null;
	/** 添加用户头像 */
	private RoundImageView iv_user_head;
	
	private Context mContext;
	private ListView mListView;
	private FamilyMebAdapter mAdapter;
	private LinearLayout layout;
	private List<FamilyDataBean> mList;
	/** Save adding family member info  */
	private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
			// Every message first closes any progress dialog, even if the fragment is detached.
			closeProgressDialog();
			// The toasts and preference calls below need an attached activity.
			if(getActivity() == null) {
				return;
			}
			if(msg.what == 2102) {
				Toast.makeText(getActivity(), R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				JSONObject obj = (JSONObject)msg.obj;
				// Success: record the member locally from the form values that are still on
				// screen.
				setUIData();
			}
			else if(msg.what == 2103){
				//保存失败 
				closeProgressDialog();
				JSONObject obj = (JSONObject)msg.obj;
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				// Failure: show the form again, because saveUserInfo already switched to the list,
				// so the user can retry.
				mListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
			else if(msg.what == 5009) {
				//修改密码成功
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				String newPassword = (String)msg.obj;
				LoginUser loginUser = TalmeliaApplication.getSharedApplication().getLoginInfo();
				// Keeps the in-memory login and the saved preferences in step with the new
				// password.
				loginUser.user_password= newPassword;
				SharedPreferencesUtil.saveLoginUser(getActivity(), loginUser);
			}
			else if(msg.what == 5010){
				//修改密码失败 
				closeProgressDialog();
				JSONObject obj = (JSONObject)msg.obj;
			}
			else if(msg.what == 5021) {
				Bitmap headBitmap = (Bitmap)msg.obj;
				// Downloaded bitmaps have no local file, so the tag is null.
				setUserHeadIcon(headBitmap, null);
			}
			else if(msg.what == 5022) {
				Toast.makeText(getActivity(), "头像获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		String token = getToken();
		// The token is read only here, so a later login does not change this URL.
		userInfoSaveUrl = getServiceUrl(R.string.save_edit_user_murl) + (token == null ? "" : token);
		// One decimal place, used when bmi is formatted for the request.
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.k_list_families, null);
		mListView = (ListView) rootView.findViewById(R.id.k_family_list);
		btnLeftBack = (ImageView) rootView.findViewById(R.id.k_header_iv_return);
		btnPlus  = (ImageView) rootView.findViewById(R.id.k_header_iv_confirm);
		layout = (LinearLayout) rootView.findViewById(R.id.k_family_add);
		TextView title = (TextView) rootView.findViewById(R.id.k_header_tv_title);
		title.setText(R.string.k_left_menu_familiy);
		title.setTextSize(22);
		title.setVisibility(View.VISIBLE);
		btnLeftBack.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_slid_selector));
		btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_plus_selector));
		
		heightSeekBar = (SeekBar) rootView.findViewById(R.id.m_height_seekbar);
		weightSeekBar = (SeekBar) rootView.findViewById(R.id.m_weight_seekbar);
		tv_height = (TextView)rootView.findViewById(R.id.m_tv_height);
		tv_weight = (TextView)rootView.findViewById(R.id.m_tv_weight);
		
		btn_women = (RadioButton) rootView.findViewById(R.id.m_shake_radio_one);
		btn_man = (RadioButton) rootView.findViewById(R.id.m_shake_radio_two);
		
		et_data_birthday = (TextView) rootView.findViewById(R.id.m_et_data_birthday);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.m_radiogroup);
		etName = (EditText) rootView.findViewById(R.id.m_et_name);
		
		btn_complete_habits = (TextView) rootView.findViewById(R.id.m_btn_complete_habits);
		
		iv_user_head = (RoundImageView) rootView.findViewById(R.id.m_iv_user_head);
		
		// Builds the field map eagerly so getUserInfo can iterate it.
		getFieldToUIItem();
		
		return rootView;
	}
	
	public String getServiceUrl(int stringId) {
		return Util.getServiceUrl(getActivity(), stringId);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		// The adapter and the item-click handler both use this shared list, so positions in the
		// ListView index it directly.
		mList = TalmeliaApplication.getSharedApplication().getAllFamilyUserList();
		// Reuses the adapter while this fragment instance lives, even if its view is recreated.
		if (mAdapter == null) {
			mAdapter = new FamilyMebAdapter(mList);
		}
		mListView.setAdapter(mAdapter);
		btnLeftBack.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		layout.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	     		Intent i = new Intent(mContext,FamilyMebDetailActivity.class);
	     		Bundle bundle = new Bundle();
				// The detail screen receives the bean as a parcelable, plus a flag saying it was
				// opened from this list.
				bundle.putParcelable("familydetail", mList.get(position));
				bundle.putBoolean("fromMeb", true);
				i.putExtras(bundle);
		     	startActivity(i);
				
			}
		});
		heightSeekBar.setOnSeekBarChangeListener(this);
		weightSeekBar.setOnSeekBarChangeListener(this);
		et_data_birthday.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		iv_user_head.setOnClickListener(this);
		btn_complete_habits.setOnClickListener(this);
	}
	
	/**
	 * Expects the picked bitmap under the "data" extra. It is saved to the cache, then reloaded
	 * from that file with a compression factor of 2. If that reload returns null, the uncompressed
	 * bitmap is shown. photo_path changes only when a bitmap was delivered.
	 */
	private void handlePhoto(Intent data) {
		if(data != null) {
			Bundle extras = data.getExtras();
			ComonLog.d("extras is null?", (extras == null) + "");
			if(extras != null) {
				Bitmap image = (Bitmap)extras.getParcelable("data");
		      	String imageFilepath = Util.saveBitmapToCacheByStream(image, Util.getPhotoFileName());
		      	ComonLog.d("imageFilepath is null?", imageFilepath == null ? "imageFilepath is null" : "imageFilepath=" +imageFilepath);
		      	if(image != null) {
		      		//再次压缩 
					Bitmap thumbImg = Util.getCompressBitmap(imageFilepath, 2);
					if(thumbImg != null) {
						setUserHeadIcon(thumbImg, imageFilepath);
					} else {
						setUserHeadIcon(image, imageFilepath);
					}
					photo_path = imageFilepath;
		      	}
			}
		}
	}
	/**
	 * Returns null when nobody is logged in or the login JSON has no "token" string, since
	 * getString throws and the exception is caught.
	 */
	public String getToken() {
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if(curJO == null) {
			token = null;
		} else {
			try {
				token = curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return token;
	}
	/** 
	 * 根据手机的分辨率将dp转成为px 
	 * */ 
	public int dipToPx(int dip) {
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		// Adds 0.5 before truncating to round to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) ((dip * displayMetrics.density) + 0.5f);
	}
	  
	private void setUserHeadIcon(Bitmap bmp, String file) {
      	// Ignores a null bitmap or a detached fragment; the tag records the file the image came
      	// from.
      	if(bmp != null && getActivity() != null) {
      		iv_user_head.setImageBitmap(bmp);
      		iv_user_head.setTag(file);
      		iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
      	}
	}
	
	 /**
	  * Needs a non-empty name and a network connection. The list is shown at once, and mHandler
	  * later handles the server's answer.
	  */
	 private void saveUserInfo() {
			if(etName.getText().toString().length()>0) {
				if(!NetUtils.isConnect(getActivity())) {
					Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT).show();
				} else {
					showProgress(getActivity().getResources().getString(R.string.saving_msg));
					sendUserInfo();
					layout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), "请输入家庭成员名称", Toast.LENGTH_SHORT).show();
			}
			
		}
	 
	 /**
	  * Only one dialog is tracked; nulling the field makes repeated calls harmless.
	  */
	 public void closeProgressDialog() {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		}
		/**
		 * The dialog cannot be cancelled by the user, so it stays until mHandler calls
		 * closeProgressDialog.
		 */
		public void showProgress(String msg) {
			closeProgressDialog();
			progressDlg = new ProgressDialog(getActivity());
			progressDlg.setMessage(msg);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
		/**
		 * Collects the form, sends it with the photo file, maps the response to 2102 or 2103 and
		 * posts it to mHandler so the UI work runs on the main thread.
		 */
		private void sendUserInfo() {
			new Thread() {
			    @Override
			    public void run() {
			    	registerInfo = getUserInfo();
					JSONObject resultInfo = Util.modifyUser(userInfoSaveUrl, registerInfo, photo_path);
					Message mMsg = Message.obtain();
					mMsg.obj = resultInfo;
					if(isSuccessful(resultInfo)) {
						mMsg.what = 2102;
					} else {
						mMsg.what = 2103;
					}
					mHandler.sendMessage(mMsg);
			    }
			}.start();
		}
	/**
	 * Redisplays the picked photo from photo_path with compression factor 2; does nothing when no
	 * photo was picked.
	 */
	private void initUserHeadImg(String imgUrl) {
		if(photo_path != null) {
			Bitmap thumbImg = Util.getCompressBitmap(photo_path, 2);
			setUserHeadIcon(thumbImg, photo_path);
		}
	}
	/**
	 * Built once. Its keys become the request parameter names, and getUserInfo replaces the "bmi"
	 * entry with the formatted field.
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		if(fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.m_et_name);
			fieldToUIValue.put("birthday", R.id.m_et_data_birthday);
			fieldToUIValue.put("bmi", R.id.tv_bmi);
			fieldToUIValue.put("height", R.id.m_height_seekbar);
			fieldToUIValue.put("weight", R.id.m_weight_seekbar);
		}
		return fieldToUIValue;
	}
	
	/**
	 * Builds the new member from the form. The create date is today as yyyy-MM-dd, and height and
	 * weight are the raw slider progress values.
	 */
	private void setUIData() {
		FamilyDataBean bean = new FamilyDataBean();
		bean.setFid("222");
		bean.setUserId("3333");
		bean.setFamilyName(etName.getText().toString());
		bean.setBirthday(et_data_birthday.getText().toString());
		bean.setBmi(String.valueOf(calculateBMI()));
		bean.setSex(gender);
		/** Get system time pattern  */ 
		Date myDate = new Date();
		String src_pattern = "yyyy-MM-dd";
		SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
		String date = src_format.format(myDate).toString();
		bean.setCreateDate(date);
		bean.setHeight(String.valueOf(heightSeekBar.getProgress()));
		bean.setWeight(String.valueOf(weightSeekBar.getProgress()));
		bean.setHeadImg(photo_path);
		// Added through the application, then mList is persisted and the adapter redraws from the
		// list it holds.
		TalmeliaApplication.getSharedApplication().addAFamilyUser(bean);
		DBManager db = new DBManager(getActivity());
		db.insertDBUserList(mList);
		mAdapter.notifyDataSetChanged();
	}
	public static boolean isSuccessful(JSONObject resultInfo) {
		return Util.isSuccessful(resultInfo);
	}
	/**
	 * Looks up each mapped view in the activity and skips any not found. EditText is tested before
	 * TextView because EditText is a TextView subclass. Sliders give their progress as text.
	 */
	private HashMap<String, String> getUserInfo() {
		HashMap<String, String> userInfo = new HashMap<String, String>();
		Set<String> fields = fieldToUIValue.keySet();
		for(String field : fields) {
			int resid = fieldToUIValue.get(field);
		    View v = (View) getActivity().findViewById(resid);
		    if(v != null) {
		    	if((v instanceof EditText) ) {
		    		userInfo.put(field, ((EditText)v).getText()+"");
		    	} else if(v instanceof TextView) {
		    		TextView tv = (TextView)v;
		    		userInfo.put(field, tv.getText()+"");
		    	} else if(v instanceof SeekBar) {
		    		SeekBar uiEdit = (SeekBar)v;
		    		String etValue = "" + uiEdit.getProgress();
		    		userInfo.put(field, etValue);
		    	}
		    }
		}
		// Sex comes from the first radio button's state, 0 if checked and 1 otherwise, independent
		// of the gender field.
		if(btn_women.isChecked()){
			userInfo.put("sex", 0 + "");
		}else {
			userInfo.put("sex", 1 + "");
		}
		try {
			// Uses the last calculateBMI result, which is 0 if no BMI was ever computed.
			userInfo.put("bmi", nf.format(bmi));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	private ImageView btnLeftBack;
	private ImageView btnPlus;
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id= v.getId();
		if(id==R.id.k_header_iv_return) {
			((HomeFragmentActivity)getActivity()).showLeft();
		}else if (id==R.id.k_header_iv_confirm) {
			// Needs a token. The first press shows the form, and a press while the form is visible
			// saves it.
			if(getToken() != null && getToken().length() >0) {
				if(layout.getVisibility() == View.VISIBLE) {
					saveUserInfo();
				} else {
					mListView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
		} else if (id==R.id.m_et_data_birthday) {
			// Presets the picker from the current birthday text; if that text does not parse as
			// yyyy-MM-dd, as when it is empty, today's date is used.
			Calendar d=Calendar.getInstance();
			/** Get system time  */ 
			Date myDate = new Date();
			if(et_data_birthday != null && et_data_birthday.getText() != null) {
				String src_pattern = "yyyy-MM-dd";
				SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
				try {
					myDate = src_format.parse(et_data_birthday.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			d.setTime(myDate);
			/** Initial date picker */
			int year = d.get(Calendar.YEAR);
			int month = d.get(Calendar.MONTH);
			int day = d.get(Calendar.DAY_OF_MONTH);
			// The chosen date comes back through onDateSet on this fragment.
			DatePickerDialog dlg = new DatePickerDialog(getActivity(), this,
			                           year, month, day);
			
			dlg.show();
		}else if (id==R.id.m_iv_user_head){
			Intent intent = new Intent(getActivity(), PhotoTakingDialog.class);
			intent.putExtra("needCrop", true);
		    // Started from the activity, so the result reaches the activity, which must pass it to
		    // startFramgent with request code 1579.
		    getActivity().startActivityForResult(intent, 1579);
		}else if (id==R.id.m_btn_complete_habits) {
			Intent intent = new Intent(getActivity(),CompleteDatumActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Reads the group's current selection rather than checkedId; other ids leave gender
		// unchanged.
		switch(group.getCheckedRadioButtonId()){
		case R.id.m_shake_radio_one:
			btn_women.getText().toString();
			gender =0 ;
			break;
		case R.id.m_shake_radio_two:
			btn_man.getText().toString();
			gender=1;
			break;
		}
	}
	
	/**
	 * Runs only when the text is exactly 10 characters, read as yyyy-MM-dd at fixed positions.
	 * Otherwise the previous age is returned. Age drops by one if this year's birthday is still
	 * ahead: born month 6 day 15, today month 6 day 14, age is year difference minus 1.
	 */
	private int calculateAge() {
		String t_birthday = "" + et_data_birthday.getText();
		if(t_birthday != null && t_birthday.length() == 10) {
			int year = Integer.valueOf(t_birthday.substring(0, 4));
			int monthOfYear = Integer.valueOf(t_birthday.substring(5, 7));
		    int dayOfMonth = Integer.valueOf(t_birthday.substring(8, 10));
		    Calendar d = Calendar.getInstance(Locale.CHINA);
			/** Get system time  */ 
			Date myDate = new Date();
			d.setTime(myDate);
			int t_year = d.get(Calendar.YEAR);
			// Calendar months are 0-based, the birthday string is 1-based
			int t_month = d.get(Calendar.MONTH) + 1;
			int t_day = d.get(Calendar.DAY_OF_MONTH);
		    if(t_month > monthOfYear || (t_month == monthOfYear && t_day >= dayOfMonth)) {
		    	age = t_year - year;
		    } else {
		    	age = t_year - year-1;
		    }
		}
		return age;
	}

	/* (non-Javadoc)
	 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// The picker's month is 0-based like Calendar.MONTH, so it is set unchanged; formatting
		// turns it back into 1-based text.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		String target_pattern = "yyyy-MM-dd";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		et_data_birthday.setText(target_format.format(c.getTime()));
		age = calculateAge();
	}

	/**
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each slider has a floor, 40 cm or 30 kg. Lower values are pushed back to the floor,
		// shown, stored and used for BMI.
		switch(seekBar.getId()){
		case R.id.m_height_seekbar:
			if(progress<40){
				progress=40;
				seekBar.setProgress(progress);;
				Toast.makeText(getActivity(), "身高最小值为40cm,请选择大于40cm的值", Toast.LENGTH_LONG).show();
			}
	        tv_height.setText(progress+"cm");
	        save_height = progress;
	        // The return value is not used; calculateBMI updates the bmi field itself.
	        calculateBMI();
			break;
		case R.id.m_weight_seekbar:
			if(progress<30){
				progress=30;
				seekBar.setProgress(progress);;
				Toast.makeText(getActivity(), "体重最小值为30kg,请选择大于30kg的值", Toast.LENGTH_LONG).show();
			}
	        tv_weight.setText(progress+"kg");
	        save_weight = progress;
	        calculateBMI();
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Weight in kg divided by the square of height in metres, truncated: 70 kg and 175 cm give 70
	 * / 3.0625 = 22.86, so 22.
	 */
	private int calculateBMI() {
		if(save_height>0 && save_weight>0){
			bmi=(int)((save_weight*1.0)/Math.pow((save_height/100.0),2));
		}else {
			// With no slider value yet, both hints are read as a number plus a two-character unit,
			// such as "170cm". Dropping the last two characters gives the number, which also seeds
			// save_height and save_weight. Without usable hints, bmi keeps its old value.
			if(tv_height!=null && tv_weight!=null&& tv_height.getHint()!=null && tv_weight.getHint()!=null) {
				if(tv_height.getHint().length()>2&& tv_weight.getHint().length()>2){
					save_height = Integer.valueOf(""+tv_height.getHint().subSequence(0,tv_height.getHint().length()-2));
					save_weight = Integer.valueOf(""+tv_weight.getHint().subSequence(0,tv_weight.getHint().length()-2));
					bmi=(int)((save_weight*1.0)/Math.pow((save_height/100.0),2));
				}
			}
		}
		return bmi;
	 }
	
	
	/**
	 * Receives activity results passed on by the host activity; a null intent is only logged, and
	 * only request code 1579 is handled.
	 */
	public void startFramgent(int requestCode,int resultCode,Intent mIntent){
		ComonLog.i("handleActivityResult", "requestCode="+requestCode+",resultCode="+resultCode);
		if (mIntent==null) {
			ComonLog.i("handleActivityResult", "mIntent is null ");
		}else {
			 if(requestCode == 1579) {
		    	ComonLog.i("handleActivityResult", "MODIFY_USER_HEAD");
		    	handlePhoto(mIntent);
		    }
			
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}


	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}

	/**
	 * Cached in each row view's tag so recycled rows skip findViewById.
	 */
	final class ViewHolder {
		public TextView mTextView;
		public RoundImageView mImageView;
		public TextView mCreateText;
	}

	/**
	 * Loads one row's avatar off the UI thread, trying the cache before fetching from the URL.
	 */
	class DownLoadTask extends AsyncTask<Void, Void, Bitmap>{
		private int position;
		private ViewHolder vh;
		private String url;
		
		
		public DownLoadTask(String url,ViewHolder vh, int position) {
			this.position = position;
			this.vh = vh;
			this.url = url;
		}
		
		@Override
		protected void  onPreExecute() {
			super.onPreExecute();
			// Placeholder shown while the image loads.
			vh.mImageView.setBackgroundResource(R.drawable.k_heat);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Rows are recycled. The image is applied and cached in the bean only if the view
			// still shows the same position, so a late result cannot overwrite another member's
			// avatar.
			if((Integer)vh.mImageView.getTag() == position){
				vh.mImageView.setImageBitmap(result);
				if(mList != null && mList.size() >0) {
					mList.get(position).setHeadImgCache(result);
				}
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap b =Util.getCachedBitmapOfURL(url, 0);
			if(b == null) {
				b = Util.fetchImage(url, 0,true);
			}
			return b;
		}
	}

	/**
	 * Wraps the list passed in, here the shared mList, using the position as the item id.
	 */
	private class FamilyMebAdapter extends BaseAdapter {
		private List<FamilyDataBean> familyList;
		public FamilyMebAdapter(List<FamilyDataBean> list) {
			familyList = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.k_family_activity_item, null);
				holder.mTextView=(TextView) convertView.findViewById(R.id.familyname);
				holder.mImageView=(RoundImageView)convertView.findViewById(R.id.headimg);
				holder.mCreateText = (TextView) convertView.findViewById(R.id.createtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();  
			}
			FamilyDataBean bean = getItem(position);
			holder.mTextView.setText(bean.getFamilyName());
			if(bean.getCreateDate() == null) {
				holder.mCreateText.setText("未知");
			} else {
				holder.mCreateText.setText("创建时间 " + bean.getCreateDate());
			}
			// Marks the row with its position for the stale-result check in DownLoadTask.
			holder.mImageView.setTag(position);
			// Without a head image the placeholder is shown; otherwise a download task starts for
			// each getView call.
			if(bean.getHeadImg() == null) {
				holder.mImageView.setImageResource(R.drawable.k_heat);
			} else {
				new DownLoadTask(bean.getHeadImg(), holder, position).execute();
			}
			return convertView;
		}
		 
	}
}
