/*
 * Fills list rows with CommunityInfo posts, showing an avatar, a status label, the author name,
 * title, content, relative time, agree count and comment count. setList swaps in a new list and
 * asks for a redraw. getView inflates each row once, caches its child views in a ViewHolder tag,
 * and rebinds every field for the given position. The status label is decided by two flags checked
 * in order, so a recommended post overrides a hot one.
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

public class HypertensionChoicenessAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater ;
	private LinkedList<CommunityInfo> list;
	
	public HypertensionChoicenessAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * A null list is ignored, so the adapter keeps showing the previous data and no refresh is
	 * triggered.
	 */
	public void setList(LinkedList<CommunityInfo> mlist){
		if(mlist!=null){
			this.list = mlist;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// Both a null list and an empty list report zero rows, so the list view has nothing to
		// draw in either state.
		return list !=null && !list.isEmpty() ?  list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && !list.isEmpty() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return list != null && !list.isEmpty() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
	
		// A new row is inflated only when there is no recycled view. A recycled row reuses the
		// holder it stored earlier.
		if(convertView==null){
				
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.k_fragment_hypertension_choiceness_item, null);
			viewHolder.ivHeader =(RoundImageView)convertView.findViewById(R.id.iv_hypetension_choiceness_header);
			viewHolder.ivTag = (TextView)convertView.findViewById(R.id.tv_hypetension_choiceness_tag);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_hypertension_choiceness_name);
			viewHolder.tvTitle =(TextView)convertView.findViewById(R.id.tv_hypetension_choiceness_title);
			viewHolder.tvContent =(TextView)convertView.findViewById( R.id.tv_hypetension_choiceness_content);
			viewHolder.tvTime =(TextView)convertView.findViewById(R.id.tv_hypetension_choiceness_time);
			viewHolder.tvAgreeCount = (TextView)convertView.findViewById(R.id.tv_hypetension_choiceness_agree);
			viewHolder.tvCommentCount = (TextView)convertView.findViewById(R.id.tv_hypertension_choiceness_comment_count);
			convertView.setTag(viewHolder);
		}else{
			
			viewHolder = (ViewHolder)convertView.getTag();
		}	
		
		CommunityInfo choicenessInfo = null;
		if(list.size()>0){
			choicenessInfo = (CommunityInfo) list.get(position);
		}
		
		if(choicenessInfo!=null){
			

			// Both branches set an image because a recycled row would otherwise keep showing the
			// previous author's avatar. A missing or empty URL uses the default head drawable
			// directly.
			String url = choicenessInfo.getHeaderImage();				
			if(url != null && !url.isEmpty()){
				Util.getImageLoader(url, viewHolder.ivHeader, R.drawable.k_head);
			}else{
				viewHolder.ivHeader.setImageResource(R.drawable.k_head);
			}
			// The hot check runs first and the recommend check second, so the later one wins. With
			// isHot 1 and isRecommend 1, the row ends with the pinned drawable and text. With
			// isHot 1 and isRecommend 0, the hot label stays because the else-if is skipped. With
			// both 0, the label is cleared.
			if(choicenessInfo.getIsHot()==1){
				viewHolder.ivTag.setBackgroundResource(R.drawable.k_community_heat_is_hot);
				viewHolder.ivTag.setText("热帖");
			}else{
				// Clearing both the background and the text matters for recycled rows that showed
				// a label before.
				viewHolder.ivTag.setBackgroundResource(0);
				viewHolder.ivTag.setText("");
			}
			if(choicenessInfo.getIsRecommend()==1){
				viewHolder.ivTag.setBackgroundResource(R.drawable.k_community_heat_is_stick);
				viewHolder.ivTag.setText("置顶");
			}else if(choicenessInfo.getIsHot()!=1){
				viewHolder.ivTag.setBackgroundResource(0);
				viewHolder.ivTag.setText("");
			}

			viewHolder.tvName.setText(choicenessInfo.getReal_name());
			viewHolder.tvTitle.setText(choicenessInfo.getQuestionTitle());
			viewHolder.tvContent.setText(choicenessInfo.getQuestionContent());
			viewHolder.tvTime.setText(CommunityUtil.getInfoTime(choicenessInfo.getInsertTime()));
			// Joining to an empty string turns the int count into text. An int passed straight to
			// setText would be read as a resource id.
			viewHolder.tvAgreeCount.setText("" + choicenessInfo.getAgreeCount());
			viewHolder.tvCommentCount.setText(""+ choicenessInfo.getCommentCount());
		}
		return convertView;
	}
	
	public static class ViewHolder {
		public RoundImageView ivHeader;
		public TextView ivTag;
		public TextView tvName;
		public TextView tvCommentCount;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvTitle;
		public ImageView btnAgree;
		public TextView tvAgreeCount;
	}
}
