/*
 * Feeds a song list into a list view, where each row shows the song id, name, description, a
 * rating bar for the score, a share button and a download progress bar. Row state also reads
 * static fields of HomeFragmentActivity: cur_pos picks the highlighted row, and urlList holds song
 * URLs that count as downloading. The lowest bit of the channel product id decides whether the
 * share button appears. A tap on that button logs an analytics share event before ShareUtils posts
 * the song at that position.
 */
package com.talmelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.MusicBean;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.share.ShareUtils;

import java.util.List;

public class MusicAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;

	private Activity context;
	private List<MusicBean> list;

	public MusicAdapter2(Activity context, List<MusicBean> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view instead of an exception.
		return null != list ? list.size() : 0;
	}

	@Override
	public MusicBean getItem(int position) {
		// Out-of-range positions and a null or empty list return null instead of throwing;
		// getItemId likewise falls back to 0.
		return null != list && list.size() > 0 && position >= 0
				&& position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return null != list && list.size() > 0 && position >= 0
				&& position < list.size() ? position : 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.music_list_item, null);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.musicName = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.musicdec = (TextView) convertView.findViewById(R.id.song_dec);
			holder.jys = (RatingBar) convertView.findViewById(R.id.jya_count);
			holder.play_status = (ImageView) convertView
					.findViewById(R.id.share_bar);
			holder.download = (ProgressBar) convertView.findViewById(R.id.download);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Both branches set the background so that a recycled row that was highlighted is reset to
		// white.
		if(position == HomeFragmentActivity.cur_pos){
			convertView.setBackgroundResource(R.color.music_item_focused);
		}else{
			convertView.setBackgroundResource(android.R.color.white);
		}
		
		// The score is cast to float; a zero score explicitly resets the bar because the recycled
		// row may still carry an earlier rating.
		if (list.get(position).getScore() != 0) {
			holder.jys.setRating((float)list.get(position).getScore());
		} else {
			holder.jys.setRating(0f);
		}
		
		int ProductID = ChannelUtil.getProductID(context);
		// lowest bit of the product id enables music sharing
		int currentId = ProductID & 1;
		// Example: product id 6 (binary 110) gives 0, so the share button is hidden and the rating
		// bar gets a 120-pixel right margin; product id 7 gives 1 and shows the button.
		if (currentId == 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			lp.rightMargin = 120;
			holder.jys.setLayoutParams(lp);
			holder.play_status.setVisibility(View.GONE);
			
		} else {
			holder.play_status.setVisibility(View.VISIBLE);
		}
		
		
		holder.num.setText("" + list.get(position).getSongId());
		holder.musicName.setText(list.get(position).getSongName());
		holder.musicdec.setText(list.get(position).getSongDes());
		// A new listener is attached on every bind because it captures this call's position; a
		// listener left over from a recycled row would share a different song.
		holder.play_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsFactory.getAnalyser().onEvent(context,
						KangAnalyticsEventFactory.getMultiLabelEvent(
								KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE,
								"歌曲",
								"歌曲分享"));
				ShareUtils.postMusicContent(context, position);
			}
		});
		
		// The song counts as downloading when its non-null URL equals any entry of urlList; with a
		// null or empty urlList the progress bar is always hidden.
		boolean isExist = false;
		if (null != HomeFragmentActivity.urlList && HomeFragmentActivity.urlList.size() > 0) {
			for (int i = 0; i < HomeFragmentActivity.urlList.size(); i++) {
				if (null != list.get(position).getSongUrl() && list.get(position).getSongUrl().equals(HomeFragmentActivity.urlList.get(i)) ) {
					isExist = true;
				}
			}
			if (isExist) {
				holder.download.setVisibility(View.VISIBLE);
			}else {
				holder.download.setVisibility(View.GONE);
			}
		}else{
			holder.download.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class Holder {
		public TextView musicName, musicdec, num;
		public RatingBar jys;
		public ProgressBar download;
		public ImageView play_status;
		public Holder() {
		}
	}

}
