/*
 * Binds CommunityInfo questions to list rows showing an avatar, a status label, the title, author
 * name, relative time and comment count. Data arrives through setList, which ignores null and
 * refreshes the view. getView inflates the row layout once, caches its children in a ViewHolder
 * tag, and rewrites every field for the requested position. A recommended post shows the pinned
 * label even when it is also hot.
 */
package com.talmelia.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.util.LinkedList;

public class HypertensionQAAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private LinkedList<CommunityInfo> list = null;

	public HypertensionQAAdapter(Context context)  {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setList(LinkedList<CommunityInfo> communityInfos) {
		if (communityInfos != null) {
			this.list = communityInfos;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list != null && !list.isEmpty() ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a row slot, not a particular post, across
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is read back from the tag on every call, including right after it was stored
		// for a new row. Both the new and the recycled path therefore end with the same holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.k_fragment_hypertension_qa_item, null);
			viewHolder.ivHeader = (RoundImageView) convertView
					.findViewById(R.id.iv_hypetension_header);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hypetension_title);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_hypertension_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_hypertension_time);
			viewHolder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tv_hypertension_qa_comment_count);
			viewHolder.tvTag = (TextView) convertView
					.findViewById(R.id.tv_hypertension_tag);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		CommunityInfo communityInfo = null;
		// The list is non-null whenever rows exist, because getCount returns zero until setList
		// has stored a list.
		if (list.size() > 0) {
			communityInfo = (CommunityInfo) list.get(position);
		}
		if (communityInfo != null) {

			String url = communityInfo.getHeaderImage();
			// The default head drawable is set when there is no URL, so a recycled row does not
			// keep the previous author's avatar.
			if (url != null && !url.isEmpty()) {
				Util.getImageLoader(url, viewHolder.ivHeader, R.drawable.k_head);
			} else {
				viewHolder.ivHeader.setImageResource(R.drawable.k_head);
			}
			// The two flags are applied in order. The recommend branch overrides a hot label, and
			// the else-if clears the label only when the post is neither hot nor recommended.
			if (communityInfo.getIsHot() == 1) {
				viewHolder.tvTag
						.setBackgroundResource(R.drawable.k_community_heat_is_hot);
				viewHolder.tvTag.setText("热帖");
			} else {
				viewHolder.tvTag.setBackgroundResource(0);
				viewHolder.tvTag.setText("");
			}
			if (communityInfo.getIsRecommend() == 1) {
				viewHolder.tvTag
						.setBackgroundResource(R.drawable.k_community_heat_is_stick);
				viewHolder.tvTag.setText("置顶");
			} else if (communityInfo.getIsHot() != 1) {
				viewHolder.tvTag.setBackgroundResource(0);
				viewHolder.tvTag.setText("");
			}


			viewHolder.tvTitle.setText(communityInfo.getQuestionTitle());
			viewHolder.tvName.setText(communityInfo.getReal_name());
			viewHolder.tvTime.setText(CommunityUtil.getInfoTime(communityInfo
					.getInsertTime()));
			// The empty-string join turns the count into text, so setText does not treat it as a
			// resource id.
			viewHolder.tvCommentCount.setText("" + communityInfo.getCommentCount());
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivHeader;
		public TextView tvTitle, tvName, tvTime;
		public TextView tvCommentCount,tvTag;
	}
	
	
}
