/*
 * Shows the replies to one question, each with the author name, comment, time and avatar, plus
 * edit and report buttons. The list, question id, current user id and a Handler are given at
 * construction and shared by all rows. Edit opens ReplyOneMsgActivity with the reply's data when a
 * token exists. Report runs a network request on a new thread and posts the JSON result to the
 * Handler, so the outcome is handled on the Handler's thread rather than on the worker.
 */
package com.talmelia.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.community.CommunityDetailActivity;
import com.talmelia.community.ReplyOneMsgActivity;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class ReplyListAdapter extends BaseAdapter {

	private List<BbsReplyBean> list = null;
	private LayoutInflater inflater;
	private Handler mHander;
	/**
	 * Used as the Context for toasts and intents, and cast to CommonActivity when reporting. It
	 * must therefore be a CommonActivity for the report path.
	 */
	private Activity context;
	private int questionId;
	/**
	 * The id of the viewing user. A value of 0 hides the edit button in every row.
	 */
	private int userId;

	public ReplyListAdapter(Activity context, List<BbsReplyBean> list,
			int questionId, Handler mHander, int userId) {
		this.list = list;
		this.context = context;
		this.questionId = questionId;
		this.userId = userId;
		this.mHander = mHander;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public BbsReplyBean getItem(int position) {
		// Out-of-range positions and null or empty lists yield null rather than an exception.
		return list != null && list.size() > 0 && position >= 0
				&& position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return list != null && list.size() > 0 && position >= 0
				&& position < list.size() ? position : 0;
	}

	public class Holder {
		public TextView reply_name;
		public TextView reply_time;
		public TextView reply_content;
		public TextView edit_bt;
		public TextView Report_bt;
		public ImageView zan;
		public RoundImageView reply_photo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.community_reply_iten, null);
			holder.reply_name = (TextView) convertView
					.findViewById(R.id.reply_name);
			holder.reply_content = (TextView) convertView
					.findViewById(R.id.detail_content);
			holder.reply_time = (TextView) convertView
					.findViewById(R.id.postedby_time);
			holder.edit_bt = (TextView) convertView.findViewById(R.id.edit_bt);
			holder.Report_bt = (TextView) convertView
					.findViewById(R.id.Report_bt);
			holder.reply_photo = (RoundImageView) convertView
					.findViewById(R.id.post_user_head);
			holder.zan = (ImageView) convertView.findViewById(R.id.zan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any exception while binding is printed and swallowed, so the row is returned partly
		// filled instead of crashing the list.
		try {
			final BbsReplyBean bean = list.get(position);
			if (bean.getReal_name() != null)
				holder.reply_name.setText(bean.getReal_name() + "");
			if (bean.getComment() != null)
				holder.reply_content.setText(bean.getComment() + "");
			if (bean.getInsertTime() != null)
				holder.reply_time.setText(CommunityUtil.getInfoTime(bean
						.getInsertTime()) + "");

			// Null, empty, and URLs of 10 characters or fewer all fall back to the default photo.
			// For example, a 10-character value shows default_photo, while an 11-character one is
			// loaded.
			if (bean.getHeaderImage() != null
					&& !bean.getHeaderImage().isEmpty()
					&& bean.getHeaderImage().length() > 10) {
				Util.getImageLoader(bean.getHeaderImage(), holder.reply_photo,
						R.drawable.default_photo);
			} else {
				holder.reply_photo.setImageResource(R.drawable.default_photo);
			}

			// Only the reply's author sees the edit button. The userId != 0 test keeps the button
			// hidden when no user id is known.
			if (userId != 0 && userId == list.get(position).getUserId())
				holder.edit_bt.setVisibility(View.VISIBLE);
			else
				holder.edit_bt.setVisibility(View.GONE);
			// Listeners are set again on every bind because the holder's views are recycled. Each
			// new listener captures this call's position and bean.
			holder.edit_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Without a token the edit screen is not opened and a toast is shown
						// instead.
						if (CommonActivity.getToken() != null) {
							Intent intent = new Intent(context,
									ReplyOneMsgActivity.class);
							intent.putExtra("questionId", questionId);
							// The title comes from a static field on CommunityDetailActivity, so
							// it is whatever value that field holds when the button is clicked.
							intent.putExtra("questionTitle", CommunityDetailActivity.questionTitle);
							intent.putExtra("commentId", list.get(position)
									.getId());
							intent.putExtra("commentDetail", list
									.get(position).getComment());
							intent.putExtra("type", "edit");
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "您还没有登录呢，请先登录！",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.Report_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Network availability and the token are both checked before the progress
						// dialog appears, so a failed check shows only a toast.
						boolean hasNetwork = Util
								.getNetworkIsAvailable(context);
						if (hasNetwork) {
							final String token = CommonActivity.getToken();
							if (token != null) {
								((CommonActivity) context)
										.showProgress("正在举报...");
								// The request runs off the main thread. The thread touches no
								// views and hands its result back only through mHander.
								new Thread() {
									@Override
									public void run() {
										String urlString = Util
												.getServerUrl(context)
												+ "/"
												+ context
														.getResources()
														.getString(
																R.string.report_bbs_question);
										// The URL is built from the server URL, a slash, the path
										// resource string and the token in that order, followed by
										// the questionId and commentId parameters.
										urlString = urlString
												+ (token == null ? "" : token)
												+ "&questionId="
												+ questionId
												+ "&commentId="
												+ bean
														.getId();
										JSONObject resultInfo = Util
												.obtainQuestionDetail(urlString);
										Message mMsg = new Message();
										mMsg.obj = resultInfo;
										// The message's what is 5041 on success and 5042 on a
										// non-null unsuccessful result. It stays 0 when the result
										// is null and not successful. The message is sent in all
										// three cases, with the JSON as obj.
										if (CommonActivity
												.isSuccessful(resultInfo)) {
											mMsg.what = 5041;
										} else if (resultInfo != null) {
											mMsg.what = 5042;
										}
										mHander.sendMessage(mMsg);
									}
								}.start();
							} else {
								Toast.makeText(context, "您还没有登录呢，请先登录再举报！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, R.string.neterror,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
