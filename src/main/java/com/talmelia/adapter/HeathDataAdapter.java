/*
 * Renders blood-pressure health records, one row per record, with date, time, an indicator icon,
 * systolic/diastolic pressure and pulse. The list starts empty and setHeathData replaces it as a
 * whole, then asks the view to redraw. getView binds each record into a row recycled through the
 * ViewHolder tag. Every row is reported as disabled, so rows render but cannot be clicked or
 * selected.
 */
package com.talmelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.measure.HealthRecord;

import java.util.ArrayList;
import java.util.List;

public class HeathDataAdapter extends BaseAdapter {

	private List<HealthRecord> list;
	private LayoutInflater inflater;
	private String TAG = HeathDataAdapter.class.getSimpleName();
	private Context context;

	public HeathDataAdapter(Context context) {
		this.context = context;
		list = new ArrayList<HealthRecord>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference; null is ignored and the current rows stay.
	 */
	public void setHeathData(List<HealthRecord> pList) {
		if (pList != null) {
			list = pList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		HealthRecord healthRecord = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.k_activity_heath_data_list_item_one, null);

			holder.date = (TextView) convertView
					.findViewById(R.id.k_activity_heath_data_item_date);
			// Only a record flagged as the first of its day shows the date header, so the records
			// of one day appear under a single date.
			if (healthRecord.day_first_record == true) {
				holder.date.setVisibility(View.VISIBLE);
			} else if (healthRecord.day_first_record == false) {
				holder.date.setVisibility(View.GONE);
			}

			holder.time = (TextView) convertView
					.findViewById(R.id.k_activity_heath_data_item_date_time);

			holder.ivTag = (ImageView) convertView
					.findViewById(R.id.im_activity_heath_data_item_image_tag);

			holder.highPress = (TextView) convertView
					.findViewById(R.id.k_activity_heath_data_high_press);

			holder.heartRate = (TextView) convertView
					.findViewById(R.id.k_activity_heath_data_heart_rate);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// Visibility is set again here because a recycled row may come from a record whose
			// header was in the opposite state.
			if (healthRecord.day_first_record == true) {
				holder.date.setVisibility(View.VISIBLE);
			} else if (healthRecord.day_first_record == false) {
				holder.date.setVisibility(View.GONE);
			}
		}

		// Indicator values 0 to 5 each pick one of six icons; any other value leaves whatever
		// background the recycled row already had.
		if (healthRecord.indicator == 0) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_one);
		} else if (healthRecord.indicator == 1) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_two);
		} else if (healthRecord.indicator == 2) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_three);
		} else if (healthRecord.indicator == 3) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_four);
		} else if (healthRecord.indicator == 4) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_five);
		} else if (healthRecord.indicator == 5) {
			holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_six);
		}

		holder.date.setText(healthRecord.date);
		holder.time.setText(healthRecord.time + "");
		// Example: sbp_value 120 and dbp_value 80 give "120/80mmHg", and a pulse_value of 72 gives
		// "72bpm" below.
		holder.highPress.setText(healthRecord.sbp_value + "" + "/"
				+ healthRecord.dbp_value + "mmHg");

		holder.heartRate.setText(healthRecord.pulse_value + "bpm");

		return convertView;
	}

	/**
	 * Together with isEnabled returning false for each position, this makes the list treat every
	 * row as non-clickable and non-selectable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	public final class ViewHolder {
		public TextView date; // 日期
		public TextView time; // 时间
		public ImageView ivTag;
		public TextView highPress;
		public TextView heartRate;
	}
}
