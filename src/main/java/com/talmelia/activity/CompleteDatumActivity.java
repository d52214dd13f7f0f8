/*
 * Lets the user view and edit four lifestyle habits: smoking, drinking, diet structure and taste.
 * Each habit is one list row answered by one of four radio buttons. onCreate builds the service
 * URLs, starts a background fetch of saved habits and draws the list with default answers. When
 * the fetch succeeds, mHandler copies the values into habitsInfo and rebuilds the list. The
 * confirm button reads the checked buttons back into habitsInfo and uploads them on another
 * thread. Background threads report only through mHandler, so view changes and toasts happen on
 * the main thread.
 */
package com.talmelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteDatumActivity extends CommonActivity implements View.OnClickListener{
	/**
	 * Message codes that the background threads give mHandler: 2100 and 2101 for fetching habits,
	 * 2102 and 2103 for saving them.
	 */
	private static final int MESSAGE_GEH_SUCCESSFUL = 2100;
	private static final int MESSAGE_GEH_FAILED = 2101;
	private static final int MESSAGE_MODIFY_SUCCESSFUL = 2102;
	private static final int MESSAGE_MODIFY_FAILED = 2103;

	private TextView title;
	private ImageView btnClose;
	private ImageView btnConfirm;
	private ListView listView;
	
	private RadioButton btnRadioOne;
	private RadioButton btnRadioTwo;
	private RadioButton btnRadioThree;
	private RadioButton btnRadioFour;
	/**
	 * One map per list row, keyed by the adapter's from-names; replaced each time setGroupText
	 * runs.
	 */
	private List<Map<String, Object>> listItems;

	private String saveHabitsSaveUrl;					//保存习惯的接口url       
	private String retrieveHabitsUrl;					//获取习惯的接口url 
	
	// 习惯集合
	private HashMap<String, String> habitsInfo = null; 
	/**
	 * habits_key[i] is the key for list row i, in the same order as the question arrays in
	 * setGroupText; habitsInfo maps these keys to strings "0" to "4", where "0" means nothing
	 * chosen.
	 */
	private String[] habits_key = {"smoke","drink","diet","foodTastes"};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.k_common_radiogroup_list);
		// initResources must run first because the fetch thread reads retrieveHabitsUrl. The fetch
		// starts before initViews, so the list first shows default answers and is redrawn when the
		// result arrives.
		initResources();
		retrieveHabitsInfo();
		initViews();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	private void initResources () {
		String token = getToken();
		// A null token adds nothing, leaving the bare service URL.
		saveHabitsSaveUrl = getServiceUrl(R.string.save_habit_v2) + (token == null? "" : token);
		retrieveHabitsUrl = getServiceUrl(R.string.retrieve_habit_v2) + (token == null? "" : token) ;
	}
	
	private void initViews() {
		title = (TextView) findViewById(R.id.k_header_tv_title);
	    title.setText(getResources().getString(R.string.k_account_title));
	    title.setVisibility(View.VISIBLE);
	    btnClose = (ImageView) findViewById(R.id.k_header_iv_return);
	    btnConfirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
	    setGroupText();
	}
	private void setListeners () {
		btnClose.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}
	
	 /**
	  * Pairs a button label with whether it starts checked; the ViewBinder in setGroupText unpacks
	  * it onto a RadioButton.
	  */
	 private class HabitItem {
	     public String  desc;
	     public boolean isChecked;
	     public HabitItem(String desc, boolean isChecked) {
	         this.desc = desc;
	         this.isChecked = isChecked;
	     }
	 }
	 
	 /**
	  * 用于填充各组单选按钮
	  * 
	  */
	  private void setGroupText() {
		  String txtTag[] = {"您是否抽烟", "您是否饮酒", "您的饮食结构", "您饮食的口味"};
		  String radioButtonOne[] = {"否", "否", "素食为主", "清淡"};
		  String radioButtonTwo[] = {"偶尔", "小酌", "荤素搭配", "正常"};
		  String radioButtonThree[] = {"烟瘾重", "适量", "荤食为主", "偏咸"};
		  String radioButtonFour[] = {"二手烟", "会喝醉", "油腻高脂", "重口"};
		  listItems = new ArrayList<Map<String, Object>>();
		  for(int i = 0;i<txtTag.length;i++) {
			  Map<String, Object> listItem = new HashMap<String, Object>();
			  
			  // With no fetched data, every row defaults to the first answer. Once habitsInfo
			  // exists, a missing or empty value checks nothing and any other value is parsed. For
			  // example, smoke "3" checks the third smoking answer. A non-numeric value makes
			  // Integer.valueOf throw NumberFormatException.
			  int i_check = 1;
			  if (habitsInfo!=null) {
				  String val = habitsInfo.get(habits_key[i]);
				  if (val==null ||"".equals(val)) {
					  i_check = 0;
				  }else {
					  i_check = Integer.valueOf(habitsInfo.get(habits_key[i]));
				  }
			  }
			  listItem.put("txtTag", txtTag[i]);
			  listItem.put("radio_one",new HabitItem(radioButtonOne[i],i_check==1));
			  listItem.put("radio_two", new HabitItem(radioButtonTwo[i],i_check==2));
		      listItem.put("radio_three", new HabitItem(radioButtonThree[i],i_check==3));
		      listItem.put("radio_four", new HabitItem(radioButtonFour[i],i_check==4));
		      listItems.add(listItem);
		  }
    
		  SimpleAdapter adapter = new SimpleAdapter(this,
				    listItems, 
				    R.layout.k_comonself_radiogroup,
				    new String[]{"txtTag","radio_one","radio_two","radio_three","radio_four"},
				    new int[]{
					R.id.tv_radiogroup,
					R.id.radio_one,
					R.id.radio_two,
					R.id.radio_three,
					R.id.radio_four
				    });
		  
		    listView= (ListView)findViewById(R.id.k_compelete_datum_radio_group);
		    // The binder handles every view and returns true, so SimpleAdapter's own binding never
		    // runs.
		    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					                        public boolean setViewValue(View v, Object data, String textRepresentation) {
					                        	// A RadioButton is both Checkable and a TextView, so
					                        	// radio views take the HabitItem branch and get
					                        	// their label and state from it. The row title is a
					                        	// plain TextView and gets its String.
					                        	if (v instanceof Checkable) {
					                        		if (data instanceof Boolean) {
					                        			((Checkable)v).setChecked((Boolean) data);
					                        		} else if (v instanceof TextView) {
					                        			RadioButton r = (RadioButton) v;
					                        			HabitItem item = (HabitItem) data;
						                        		r.setChecked(item.isChecked);
						                        		r.setText(item.desc);
					                        		} else {
					                        			throw new IllegalStateException(v.getClass().getName() + " should be bound to a " +
					                        			                            "Boolean, not a " + (data == null ? "<unknown type>" : data.getClass()));
					                        		}
					                        	} else if (v instanceof TextView) {
				                        			String item = (String) data;
				                        			TextView tv = (TextView) v;
				                        			tv.setText(item);
					                        	}
					                          
					                          return true;
					                      }
					                    });
		    
		    listView.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
	  }
	  
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.k_header_iv_return:
			// Starts the home screen without finishing this activity.
			Intent intent = new Intent(this, com.talmelia.activity.HomeFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.k_header_iv_confirm:
			saveHabitsInfo();
			break;
		}
	}
	
	/**
	 * 提交已完善的习惯信息
	 */
	private void saveHabitsInfo() {
		//判断网络状况
		boolean hasNetwork = getNetworkIsAvailable();
		if (!hasNetwork) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		} else {
			// The thread starts before the dialog is shown, but its message reaches mHandler on
			// the main thread only after this click handler returns, so closeProgressDialog runs
			// after showProgress.
			sendHabitsInfo();
			showProgress(getResources().getString(R.string.saving_msg));
		}
	}
		
	/** 
	 * 上传习惯信息
	 */
	private void sendHabitsInfo() {
		new Thread() {
			public void run() {
				// getHabits first copies the visible rows into habitsInfo. isSuccessful's verdict
				// picks the message code, and the raw result goes in obj either way.
				JSONObject resultInfo = Util.modifyHabits(saveHabitsSaveUrl,getHabits());
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (isSuccessful(resultInfo)) {
					mMsg.what = MESSAGE_MODIFY_SUCCESSFUL;
				} else {
					mMsg.what = MESSAGE_MODIFY_FAILED;
				}
				
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}
	
	private void retrieveHabitsInfo() {
		new Thread() {
			public void run() {
				// Called from onCreate before initViews, so listView may still be null; getHabits
				// then just returns habitsInfo.
				JSONObject resultInfo = Util.retrieveHabits(retrieveHabitsUrl,getHabits());
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (isSuccessful(resultInfo)) {
					mMsg.what = MESSAGE_GEH_SUCCESSFUL;
				} else {
					mMsg.what = MESSAGE_GEH_FAILED;
				}
				
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}
	
	/**
	 * Creates habitsInfo on first use and returns that same shared map each time.
	 */
	private HashMap<String, String> getHabits() {
		if (habitsInfo == null) {
			habitsInfo = new HashMap<String, String>();
		}
		
		if (listView == null) {
			return habitsInfo;
		}

		// Only rows now on screen are read. Shifting the child index by the first visible position
		// makes i the adapter position, which is also the habits_key index. With rows 1 to 3
		// visible, children 0–2 update drink, diet and foodTastes. Rows off screen keep their
		// earlier values.
		int i_count = listView.getChildCount();
		int first = listView.getFirstVisiblePosition();
		for (int i=first;i<first+i_count;i++) {
			View v = listView.getChildAt(i-first);			 
			btnRadioOne = (RadioButton)v.findViewById(R.id.radio_one);
			btnRadioTwo = (RadioButton)v.findViewById(R.id.radio_two);
			btnRadioThree = (RadioButton)v.findViewById(R.id.radio_three);
			btnRadioFour = (RadioButton)v.findViewById(R.id.radio_four);
			title = (TextView)v.findViewById(R.id.tv_radiogroup);		 
			// The first checked button wins and is stored as "1" to "4"; when none is checked, "0"
			// is stored.
			if (btnRadioOne.isChecked()) {
			        habitsInfo.put(habits_key[i], "1");
			}else if (btnRadioTwo.isChecked()) {
			        habitsInfo.put(habits_key[i], "2");
			}else if (btnRadioThree.isChecked()) {
			        habitsInfo.put(habits_key[i], "3");
			}else if (btnRadioFour.isChecked()) {
				habitsInfo.put(habits_key[i], "4");
			}else {
				habitsInfo.put(habits_key[i], "0");
			}
		}
		
		return habitsInfo;
	}
	
	private void initHabits() {
		if (habitsInfo==null) {
			habitsInfo = new HashMap<String, String>();
		}
		for (int i=0;i<listView.getChildCount();i++) {
			View v = listView.getChildAt(i);	
			int i_check ;
			String val = habitsInfo.get(habits_key[i]);
			if (val==null ||"".equals(val)) {
				  i_check = 0;
			}else {
				  i_check = Integer.valueOf(habitsInfo.get(habits_key[i]));
			}
			
			btnRadioOne = (RadioButton)v.findViewById(R.id.radio_one);
			btnRadioTwo = (RadioButton)v.findViewById(R.id.radio_two);
			btnRadioThree = (RadioButton)v.findViewById(R.id.radio_three);
			btnRadioFour = (RadioButton)v.findViewById(R.id.radio_four);
			title = (TextView)v.findViewById(R.id.tv_radiogroup);		 
			if (i_check==1) {
				btnRadioOne.setChecked(true);
			}else if (i_check==2) {
				btnRadioTwo.setChecked(true);
			}else if (i_check==3) {
				btnRadioThree.setChecked(true);
			}else if (i_check==4) {
				btnRadioFour.setChecked(true);
			}
		}
		
		
	}
		
	/**
	 * Created as a field on the main thread, so it runs on the main looper. The fetch path shows
	 * no progress dialog, so only the save branches close one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_MODIFY_SUCCESSFUL) {
				closeProgressDialog();
				Toast.makeText(CompleteDatumActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();	      	
		    } else if (msg.what == MESSAGE_MODIFY_FAILED) {
		    	closeProgressDialog();
		    	JSONObject errorInfo = (JSONObject)msg.obj;
		       	handleError(errorInfo, R.string.modify_failed_msg);     	
		    }
			else if(msg.what == MESSAGE_GEH_SUCCESSFUL) {
				JSONObject resultInfo = (JSONObject)msg.obj;
				if(resultInfo != null){
					try {
						// getJSONObject throws JSONException when "habit" is missing; the catch
						// below prints it and the list stays as it was.
						JSONObject habits = resultInfo.getJSONObject("habit");
						if (habitsInfo == null) {
							habitsInfo = new HashMap<String, String>();
						}
						habitsInfo.put(habits_key[0], Util.getStringValueInJSON(habits, "smoke"));
						habitsInfo.put(habits_key[1], Util.getStringValueInJSON(habits, "drink"));
						habitsInfo.put(habits_key[2], Util.getStringValueInJSON(habits, "diet"));
						habitsInfo.put(habits_key[3], Util.getStringValueInJSON(habits, "foodTastes"));
						// Rebuilds the adapter so the fetched answers appear as checked buttons.
						setGroupText();
					} catch (JSONException e) {
						e.printStackTrace();
				 }
				}
		    	
		    } else if (msg.what == MESSAGE_GEH_FAILED) {
		    	JSONObject errorInfo = (JSONObject)msg.obj;
		       	handleError(errorInfo, R.string.obtain_data_failed_msg);     	
		    }
		}
		
	};

 }
