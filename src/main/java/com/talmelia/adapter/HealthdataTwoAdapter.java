/*
 * Supplies a list view with one row per user bean, each row showing a round head image and a name.
 * setHeathData swaps in a new list and triggers a redraw, and getView binds rows, recycling them
 * through a ViewHolderTwo stored as the row's tag. The list field stays null until setHeathData
 * receives a non-null list, so the adapter has to be fed before the list view asks for its count.
 */
package com.talmelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.bean.IComonUserBean;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.util.List;

public class HealthdataTwoAdapter extends BaseAdapter {

	/**
	 * Overwritten on every getView call, so it only holds the bean of the row currently being
	 * bound.
	 */
	private IComonUserBean familyDataBean;
	private String url;
	private List<IComonUserBean> lists;
	private LayoutInflater inflater;
	private ViewHolderTwo viewHolder = null;
	private Context context;
	private static final String TAG = HealthdataTwoAdapter.class.getSimpleName();

	public HealthdataTwoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * set data
	 *
	 * @param pList
	 *            user list
	 */
	public void setHeathData(List<IComonUserBean> pList) {
		// A null argument is ignored, which keeps the previous list and skips the refresh.
		if (pList != null) {
			lists = pList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		familyDataBean = lists.get(position);
		// A row is inflated only when the list view offers no recycled one; otherwise the holder
		// cached in the tag avoids repeated findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolderTwo();
			convertView = inflater.inflate(
					R.layout.k_health_data_two_list_view_pop3_item, null);
			//headImg
			viewHolder.ivHealthHead = (RoundImageView) convertView
					.findViewById(R.id.iv_health_data_two_head);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_health_two_pop_3);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolderTwo) convertView.getTag();
		}

		url = familyDataBean.getHeadImg();

		// A recycled row still shows the previous user's picture, so both branches set the image.
		// A non-empty URL loads through Util with the default drawable as fallback, and a null or
		// empty URL resets the image to that default.
		if (null != url && !url.isEmpty()) {
			Util.getImageLoader(url, viewHolder.ivHealthHead, R.drawable.k_btn_health_data_frieds_list);
		} else {
			viewHolder.ivHealthHead.setImageResource(R.drawable.k_btn_health_data_frieds_list);
		}

		viewHolder.tv_name.setText(familyDataBean.getName());
		return convertView;
	}

	/**
	 * listview viewholder
	 *
	 */
	public static class ViewHolderTwo {
		public RoundImageView ivHealthHead;
		public TextView tv_name;
	}
}
