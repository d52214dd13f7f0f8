/*
 * Binds a LinkedList of CommunityInfo items to list rows that show a reply count, a title and a
 * relative time. Each row also shows either the question content or the current user's comment,
 * depending on the isTag flag fixed at construction. Data comes in through setList, which stores
 * the reference and triggers a redraw. getView inflates a row layout once, caches its child views
 * in a ViewHolder kept as the view's tag, and rebinds the fields for each position.
 */
package com.talmelia.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;

import java.util.LinkedList;

public class CommonCommunityAdapter extends BaseAdapter{
	private String TAG = CommonCommunityAdapter.class.getSimpleName();
	private Context context;
	private LinkedList<CommunityInfo> list;
	private LayoutInflater inflater;
	/**
	 * Set once in the constructor. True shows tvCurUserContent and hides tvContent in every row;
	 * false does the reverse.
	 */
	private boolean isTag = false;
	
	public CommonCommunityAdapter(Context context,boolean isTag){
		this.context = context;
		this.isTag = isTag;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * A null argument is ignored, which keeps the previous list and skips the refresh. The
	 * caller's list object itself is kept, so later changes to it reach the screen only after
	 * another notifyDataSetChanged.
	 */
	public void setList(LinkedList<CommunityInfo> mList){
		if(mList!=null){
			this.list = mList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list !=null  ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id. It is 0 only until a list has been set.
		return list != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;

		// Only fresh rows are inflated and looked up. Recycled rows take their cached holder back
		// from getTag, which avoids repeated findViewById calls while scrolling.
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.k_activity_community_my_qa_an_item, null);
			viewHolder.tvAgree =(TextView)convertView.findViewById(R.id.tv_activity_community_my_qa_header);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.t_activity_community_my_qa__title);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_activity_community_my_qa_content);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.im_activity_community_my_qa_tag_time);
			viewHolder.tvCurUserContent = (TextView)convertView.findViewById(R.id.tv_activity_community_cur_user_comment);
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(isTag){
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvCurUserContent.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvCurUserContent.setVisibility(View.GONE);
		}
		
		// The item stays null for an empty list. In that case no field is rewritten and the row
		// keeps its existing text.
		CommunityInfo commonUserQuestionInfo = null;
		if(list.size()>0){
			commonUserQuestionInfo = (CommunityInfo) list.get(position); 
		}
		
		if(commonUserQuestionInfo!=null){
			// The reply count is joined to a fixed suffix, so a count of 12 becomes the text "12"
			// followed by that suffix.
			viewHolder.tvAgree.setText(commonUserQuestionInfo.getCommentCount()+"回复");
			viewHolder.tvTitle.setText(commonUserQuestionInfo.getQuestionTitle());
			viewHolder.tvContent.setText(commonUserQuestionInfo.getQuestionContent());
			viewHolder.tvTime.setText(CommunityUtil.getInfoTime(commonUserQuestionInfo.getInsertTime()));
			viewHolder.tvCurUserContent.setText(commonUserQuestionInfo.getCurUserComment());
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView tvAgree,tvTitle,tvContent,tvTime,tvCurUserContent;
	}

}
