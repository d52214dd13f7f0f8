/*
 * Lets the user pick at most one medicine from a filterable list and returns the chosen name to
 * the calling screen. On create it builds the list URL and starts a background thread. That thread
 * uses the medicine list held by the application object if it is non-empty, and otherwise
 * downloads and parses JSON into it. The thread reports the outcome to the main-thread handler as
 * a message code. On success the handler copies the full list into searchedMedicineList and
 * creates the adapter; the text watcher later rebuilds that filtered list and the adapter draws
 * from it. The single selection lives in selectedMedicine and rows are checked by id, so the
 * choice survives filtering until confirm or return closes the screen.
 */
package com.talmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.MedicineInfo;
import com.talmelia.util.ComonLog;
import com.talmelia.util.NetUtils;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: RemindMedicineSelectActivity
 * @Description:选择药品
 */
public class RemindMedicineSelectActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	/**
	 * Full list as loaded; filtering reads from it and does not change it.
	 */
	private List<MedicineInfo> medicineList;
	/**
	 * Filtered rows backing the adapter; created by the handler on the first successful load, so
	 * it is null until then.
	 */
	private List<MedicineInfo> searchedMedicineList;
	/**
	 * Holds at most one medicine; rows are matched against it by id.
	 */
	private MedicineInfo selectedMedicine = null; // 被选中的药品
	private ListView k_medicine_list;
	private EditText et_search;
	private MedicineAdapter adapter;
	private String getMedicineListUrl;
	private ImageView k_header_iv_confirm, k_header_iv_return;
	private TextView tv_medicine_not_exist, k_header_tv_title;
	private InputMethodManager imm;
	/**
	 * Message codes the loading thread sends to handler.
	 */
	protected static final int LOADSUCESS = 0;
	protected static final int LOADFAILED = 1;
	protected static final int NETERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_medicine_select_remind);
		findViewById();
		init();
	}

	private void findViewById() {
		tv_medicine_not_exist = (TextView) findViewById(R.id.tv_medicine_not_exist);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setVisibility(View.VISIBLE);
		k_header_iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		k_header_iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
		et_search = (EditText) findViewById(R.id.et_search);
		k_medicine_list = (ListView) findViewById(R.id.k_medicine_list);
	}

	private void init() {
		// The resource string is a format pattern that takes the server URL; the token is appended
		// to the result.
		getMedicineListUrl = String.format(
				getResources().getString(R.string.get_medicine_list_url),
				getResources().getString(R.string.server_url));
		String token = getToken();
		getMedicineListUrl += token == null ? null : token;
		// The result arrives later through handler on the main thread, so the adapter does not
		// exist yet when the listeners below are attached.
		getMedicineList();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		k_header_tv_title.setText(R.string.k_medicine_select_title);
		k_medicine_list.setOnItemClickListener(this);
		// 隐藏输入法
		k_medicine_list.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the list still handle the touch, so scrolling and item
				// clicks keep working after the keyboard hides.
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				return false;
			}
		});
		et_search.addTextChangedListener(new SearchBoxChangeWatcher());
		k_header_iv_confirm.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}

	private void getMedicineList() {
		showProgress(getResources().getString(R.string.k_medicine_select_loading));
		// Loading runs off the main thread; only handler touches views with the result.
		new Thread() {
			public void run() {
				medicineList = TalmeliaApplication.getSharedApplication()
						.getMedicineInfos();
				// A non-empty list from the application object is used as is, with no network
				// request.
				if (medicineList.size() > 0) {
					handler.sendEmptyMessage(LOADSUCESS);
				} else if (!NetUtils.isConnect(RemindMedicineSelectActivity.this)) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					try {
						ComonLog.d("RemindMedicineSelectActivity",
								getMedicineListUrl);
						JSONObject resultInfo = Util
								.getContent(getMedicineListUrl);
						// A null or empty reply, or a non-zero errorCode, falls through to
						// LOADFAILED; a missing key or malformed item throws and is caught below.
						if (resultInfo != null && resultInfo.length() > 0) {
							ComonLog.d("RemindMedicineSelectActivity",
									resultInfo.toString());
							if (resultInfo.getInt("errorCode") == 0) {
								JSONArray jsonArray = resultInfo
										.getJSONArray("medicineList");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										// Each array item becomes one entry, e.g.
										// {"id":5,"medicineName":"X"} gives MedicineInfo(5, "X").
										medicineList
												.add(new MedicineInfo(
														jsonObject.getLong("id"),
														jsonObject.getString("medicineName")));
									}
									handler.sendEmptyMessage(LOADSUCESS);
									// Returning here skips the LOADFAILED message below.
									return;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Every unsuccessful download path ends here.
					handler.sendEmptyMessage(LOADFAILED);
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the ViewHolder stored by getView.
		ViewHolder vh = (ViewHolder) view.getTag();
		CheckBox cb = vh.cb_is_medicine_selected;
		// Checking a row replaces any earlier choice, and unchecking clears it. The refresh then
		// redraws the previously checked row as unchecked, because getView derives check state
		// from selectedMedicine.
		cb.toggle();
		if (cb.isChecked()) {
			// Position indexes the filtered list, matching the rows on screen.
			selectedMedicine = (MedicineInfo) adapter.getItem(position);
		} else {
			selectedMedicine = null;
		}
		adapter.notifyDataSetChanged();
	}

	private class MedicineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return searchedMedicineList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchedMedicineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((MedicineInfo) searchedMedicineList.get(position)).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates and tags a row only when there is no view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						RemindMedicineSelectActivity.this).inflate(
						R.layout.k_medicine_list_item, null);
				vh = new ViewHolder();
				vh.tv_medicine_name = (TextView) convertView
						.findViewById(R.id.tv_medicine_name);
				vh.cb_is_medicine_selected = (CheckBox) convertView
						.findViewById(R.id.cb_is_medicine_selected);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_medicine_name.setText(searchedMedicineList.get(position).medicineName);
			// Check state is set from selectedMedicine on every bind, so a recycled row cannot
			// keep a stale check. With selected id 5, only the row whose item id is 5 is checked.
			if (selectedMedicine != null
					&& selectedMedicine.id == (getItemId(position))) {
				vh.cb_is_medicine_selected.setChecked(true);
			} else {
				vh.cb_is_medicine_selected.setChecked(false);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tv_medicine_name;
		CheckBox cb_is_medicine_selected;
	}

	/**
	 * 搜索框变化监听器
	 */
	private class SearchBoxChangeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing before the list has loaded is ignored.
			if (adapter == null) {
				return;
			}
			searchedMedicineList.clear();
			// Empty text restores the whole list.
			if (TextUtils.isEmpty(s)) {
				searchedMedicineList.addAll(medicineList);
			} else {
				for (MedicineInfo medicineInfo : medicineList) {
					// String.contains is a case-sensitive substring match; for example, typing
					// "阿司" keeps "阿司匹林".
					if (medicineInfo.medicineName.contains(s)) {
						searchedMedicineList.add(medicineInfo);
					}
				}
			}
			adapter.notifyDataSetChanged();
			// Shows the list, reset to its first row, when matches exist, and otherwise shows the
			// not-found notice.
			if (adapter.getCount() > 0) {
				tv_medicine_not_exist.setVisibility(View.GONE);
				k_medicine_list.setVisibility(View.VISIBLE);
				k_medicine_list.setAdapter(adapter);
				k_medicine_list.setSelection(0);
			} else {
				k_medicine_list.setVisibility(View.GONE);
				tv_medicine_not_exist.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.k_header_iv_return:
			// Return sends no data.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.k_header_iv_confirm:
			Intent data = new Intent();
			// With nothing selected the result is still RESULT_OK, but the extra is null.
			data.putExtra("selectedMedicine", selectedMedicine == null ? null : selectedMedicine.medicineName);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * Runs on the main thread, so it may update views and the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADSUCESS:
				closeProgressDialog();
				// The list is created on the first successful load; addAll then fills it with
				// every loaded medicine, so the unfiltered view shows everything.
				if (searchedMedicineList == null) {
					searchedMedicineList = new ArrayList<MedicineInfo>();
				}
				searchedMedicineList.addAll(medicineList);
				adapter = new MedicineAdapter();
				k_medicine_list.setAdapter(adapter);
				break;
			case LOADFAILED:
				closeProgressDialog();
				showToast(R.string.k_medicine_select_load_error);
				break;
			case NETERROR:
				closeProgressDialog();
				showToast(R.string.neterror);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
