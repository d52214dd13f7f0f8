/*
 * Shows one community post and its paged replies, keeping the post fields in a shared bean and the
 * replies in one list that the reply adapter renders. onResume calls getNetData with first set to
 * 0, which clears paging and starts a worker thread that requests one page and posts the parsed
 * JSON to mHander. The handler fills the post bean, appends the page's replies, works out the page
 * count on the first response, and redraws through updateUi. Later pages are requested through
 * loadMore, from a scroll gesture that ends at the bottom or from a tap on the footer.
 */
package com.talmelia.community;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.community.adapter.ReplyListAdapter;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.ui.NoScrollListView;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailActivity extends CommonActivity implements
		View.OnClickListener {
	/**
	 * Filled only by the success branch of mHander, so until the first page arrives the reply
	 * button sends its default id and title.
	 */
	private CommunityInfo entityBean = new CommunityInfo();
	private TextView title;
	private ImageView back;
	private ImageView rightImg;
	private TextView communityTitle;
	private TextView postByName;
	private TextView postTime;
	private TextView communityContent;
	private TextView replyTotalNum;
	private TextView replyBt;
	private ScrollView scrollview;
	private NoScrollListView listView;
	/**
	 * Shared by reference with every ReplyListAdapter this class builds; getNetData clears it on a
	 * first-page load and mHander appends each page's replies to it.
	 */
	private List<BbsReplyBean> commentList = new ArrayList<BbsReplyBean>();
	private RoundImageView postBy_photo;
	private ImageView communityDescImg;
	private ProgressBar pg;
	private TextView loadMoreButton;
	private View loadMoreView;

	private TextView communityStatusImg;

	/**
	 * Number of the last page requested. getNetData raises it before the request is sent, so it
	 * counts pages asked for rather than pages received.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	/**
	 * Public and static, so other classes can read the last title that updateUi showed.
	 */
	public static String questionTitle;

	/**
	 * Stays 0 when the launching intent carries no community info bundle.
	 */
	private int communityId = 0;
	private CommunityInfo communityInfo;

	private Activity context;

	/**
	 * Stays 0 until a response reports a nonzero comment count; mHander computes the page total
	 * only while it is 0.
	 */
	private int commentTotal;
	private int pageNumTotal;
	private int myId;

	private LinearLayout reply_num_layout;
	private LinearLayout detail_layout;
	private LinearLayout img_layout;
	private ReplyListAdapter adapter;
	/**
	 * Window flags and the content view are set before initResource looks up views. Any exception
	 * is printed and the screen is left as far as it got.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.community_detail);
			context = this;

			// Only the question id is taken here; the post text is reloaded from the server in
			// onResume.
			Intent intent = getIntent();
			Bundle resbody = intent.getBundleExtra("typertensionqafragment");
			if (resbody != null && resbody.containsKey("communityinfo")) {
				communityInfo = (CommunityInfo) resbody.getSerializable("communityinfo");
				communityId = communityInfo.getQuestionId();
			}

			initResource();
			setOnClickListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the views, reads the current user's id from the cached login JSON, and binds a
	 * first, empty adapter.
	 */
	private void initResource() {
		try {
			title = (TextView) findViewById(R.id.k_header_tv_title);
			title.setVisibility(View.VISIBLE);
			title.setSingleLine(true);
			title.setText("详情");
			communityTitle = (TextView) findViewById(R.id.detail_title);

			postByName = (TextView) findViewById(R.id.real_name);
			postTime = (TextView) findViewById(R.id.postedby_time);
			communityContent = (TextView) findViewById(R.id.detail_content);
			replyTotalNum = (TextView) findViewById(R.id.reply_total);

			replyBt = (TextView) findViewById(R.id.reply);
			postBy_photo = (RoundImageView) findViewById(R.id.post_user_head);
			communityDescImg = (ImageView) findViewById(R.id.detail_img);

			back = (ImageView) findViewById(R.id.k_header_iv_return);
			rightImg = (ImageView) findViewById(R.id.k_header_iv_confirm);
			rightImg.setVisibility(View.INVISIBLE);
			communityStatusImg = (TextView) findViewById(R.id.detail_status_img);

			listView = (NoScrollListView) findViewById(R.id.reply_listview);
			scrollview = (ScrollView) findViewById(R.id.scrollview);
			scrollview.smoothScrollTo(0, 0);
			detail_layout=(LinearLayout) findViewById(R.id.detail_layout);
			img_layout=(LinearLayout) findViewById(R.id.img_layout);
			reply_num_layout = (LinearLayout) findViewById(R.id.reply_num_layout);
			// The footer is inflated here but only added to the list when a response reports more
			// than one page.
			loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);

			loadMoreButton = (TextView) loadMoreView
					.findViewById(R.id.loadMoreButton);
			pg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
			// If the cached JSON has no regInfo object, getJSONObject throws, the exception is
			// printed, and myId stays 0.
			JSONObject json = CommonActivity.getCacheJSON("login_user.json");
			try {
				JSONObject regInfoJson = json.getJSONObject("regInfo");
				if (regInfoJson != null) {
					myId = regInfoJson.optInt("myId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The adapter gets mHander, so it can send its own messages to the same handler that
			// handles the page loads.
			adapter = new ReplyListAdapter(context, commentList,
					this.communityId, mHander, myId);
			listView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOnClickListener() {
		try {
			replyBt.setOnClickListener(this);
			back.setOnClickListener(this);

			// 触摸滚动到底部加载更多事件
			scrollview.setOnTouchListener(new View.OnTouchListener() {

				// Kept as a listener field, but it is reset from the scroll position on every
				// touch release.
				private int lastY = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Only the finger lifting is checked, so a fling that settles later is judged
					// by where it was when the finger left.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						lastY = scrollview.getScrollY();  
						// The scroll position is at the bottom only when it equals exactly the
						// content height minus the viewport height. With a 1500 px detail layout
						// in a 1200 px scroll view, that is 300.
						if (lastY == detail_layout.getHeight()-scrollview.getHeight()) {
							if (pageNum < pageNumTotal) {
								loadMore(loadMoreButton);
							} else {
								Toast.makeText(context, "亲，没有更多信息了！",
										Toast.LENGTH_SHORT).show();
							}
						}else if (pageNum == 0) {
							loadMore(loadMoreButton);
						}
					}
					// Returning false lets the scroll view still handle the touch and scroll
					// normally.
					return false;
				}
			});
			// 点击加载更多
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps past the last page show a notice and remove the footer, so it
					// disappears until a later response adds it back.
					if (pageNum < pageNumTotal) {
						loadMore(loadMoreButton);
					} else {
						Toast.makeText(context, "亲，别点了，没有更多信息了！",
								Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadMoreView);
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view argument is not read; only the shared footer widgets are updated.
	 */
	public void loadMore(View view) {
		try {
			loadMoreButton.setText("正在加载...");
			pg.setVisibility(View.VISIBLE);
			// The runnable runs on the thread that owns mHander, so a page is requested half a
			// second after the footer shows its loading state.
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					// first set to -1 skips the reset, so the next page is appended to the replies
					// already loaded.
					getNetData(communityId, -1);

					// This runs as soon as the request thread starts, not when the reply comes
					// back, so the progress bar is only shown during the half-second delay.
					pg.setVisibility(View.GONE);
					loadMoreButton.setText("更多");
					loadMoreButton.setVisibility(View.VISIBLE);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @category 更新ui
	 * @param entityBean
	 */
	private void updateUi(CommunityInfo entityBean) {
		// Fills the header views from the bean and builds a fresh adapter over the shared reply
		// list, so newly appended replies are shown.
		try {
			questionTitle = "" + entityBean.getQuestionTitle();
			communityTitle.setText("" + entityBean.getQuestionTitle());

			postByName.setText("" + entityBean.getReal_name());
			postTime.setText("" + CommunityUtil.getInfoTime(entityBean.getInsertTime()));

			communityContent
					.setText(((entityBean.getQuestionContent() != null) ? ""
							+ entityBean.getQuestionContent() : ""));
			replyTotalNum.setText(entityBean.getCommentCount() + "个回答");

			// Images are only loaded when the address is longer than 10 characters. Otherwise the
			// avatar keeps what it already shows, while the attachment area is hidden.
			if (entityBean.getHeaderImage() != null
					&& !entityBean.getHeaderImage().isEmpty() && (entityBean.getHeaderImage().length()>10)) {
				Util.getImageLoader(entityBean.getHeaderImage(), postBy_photo,
						R.drawable.default_photo);
			} 

			if (entityBean.getAttachAdress() != null
					&& !entityBean.getAttachAdress().isEmpty() && (entityBean.getAttachAdress().length()>10)){				
				img_layout.setVisibility(View.VISIBLE);
				Util.getImageLoader(entityBean.getAttachAdress(),
						communityDescImg, R.drawable.bbs_detail_default);
			}else{
				img_layout.setVisibility(View.GONE);
			}
			
			adapter = new ReplyListAdapter(context, commentList,
					this.communityId, mHander, myId);
			listView.setAdapter(adapter);
			adapter.notifyDataSetInvalidated();

			if (entityBean.getIsHot() != 0) {
				communityStatusImg
						.setBackgroundResource(R.drawable.k_community_heat_is_hot);
				communityStatusImg.setText("热帖");
				communityStatusImg.setVisibility(View.VISIBLE);
			}
			// Checked after the hot flag, so a post that is both hot and recommended shows the
			// recommended background and text.
			if (entityBean.getIsRecommend() != 0) {  
				communityStatusImg
						.setBackgroundResource(R.drawable.k_community_heat_is_stick);
				communityStatusImg.setText("置顶");
				communityStatusImg.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * first equal to 0 means a fresh load: paging is reset and, when the network is down, the post
	 * passed in the intent is shown instead.
	 */
	private void getNetData(final int questionId, final int first) {
		try {
			boolean isNet = getNetworkIsAvailable();
			if (isNet) {
				showProgress("正在获取信息...");

				if (first == 0) {
					pageNum = 0;
					commentTotal = 0;
					pageNumTotal = 0;
					commentList.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				// With pageNum at 2 and pageNumTotal at 3, this call asks for page 3, after which
				// the touch and footer checks stop asking for more.
				pageNum++;
				// Copied into a final local so the worker thread sends the page number as it was
				// when the request was made.
				final int pageNo = pageNum;
				new Thread() {
					@Override
					public void run() {

						String token = CommonActivity.getToken();
						String path = Util.getServerUrl(context)
								+ "/"
								+ context
										.getResources()
										.getString(R.string.get_bbs_detail);
						// The token is appended right after the resource path with no separator,
						// so the resource string must end where the token belongs.
						path = path + ((token != null)?token:"")
								+ "&pageNo=" + pageNo + "&pageSize="
								+ pageSize + "&questionId=" + questionId;

						JSONObject resultInfo = Util
								.obtainQuestionDetail(path);

						android.os.Message mMsg = new android.os.Message();

						mMsg.obj = resultInfo;

						// Turns success or failure into message codes 5035 or 5036; the parsed
						// JSON is passed either way so the failure branch can show the server's
						// status text.
						if (CommonActivity.isSuccessful(resultInfo))
							mMsg.what = 5035;
						else
							mMsg.what = 5036;

						mHander.sendMessage(mMsg);
					}
				}.start();

			} else {
				// Offline, no request is sent and pageNum is not raised.
				Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT)
						.show();

				if (first == 0 && communityInfo != null) {
					updateUi(communityInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch views directly.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// The progress dialog opened by getNetData is closed here on success and in the
				// 5036 branch.
				if (msg.what == 5035) {
					closeProgressDialog();
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						try {
							if (!jsonObj.toString().isEmpty()
									&& jsonObj.toString()
											.contains("bbsQuestion")) {

								JSONObject tempBean = jsonObj
										.optJSONObject("bbsQuestion");
								if (tempBean != null) {
									entityBean.setId(tempBean
											.optInt("id"));
									entityBean.setQuestionTitle(tempBean.optString("questionTitle"));
									entityBean.setQuestionContent(tempBean.optString("questionContent"));
									entityBean.setUserId(tempBean
											.optInt("userId"));
									entityBean.setAgreeCount(tempBean.optInt("agreeCount"));

									// Worked example: 23 comments with pageSize 10 leave a
									// remainder of 3, so pageNumTotal is 2 + 1 = 3. Exactly 20
									// comments give 2 pages.
									if (commentTotal == 0) {
										entityBean.setCommentCount(tempBean
												.optInt("commentCount"));
										commentTotal = tempBean
												.optInt("commentCount");
										if (commentTotal > 0) {
											if (commentTotal % pageSize > 0) {
												pageNumTotal = (commentTotal / pageSize) + 1;
												System.out
														.println("pageNumTotal:"
																+ pageNumTotal);
											} else {
												pageNumTotal = commentTotal
														/ pageSize;
												System.out
														.println("pageNumTotal2:"
																+ pageNumTotal);
											}
											// The footer is removed before it is added so repeated
											// first-page loads do not stack a second copy.
											if (pageNumTotal > 1) {
												listView.removeFooterView(loadMoreView);
												listView.addFooterView(loadMoreView);
											}
										}
									}

									entityBean.setHeaderImage(tempBean.optString("headerImage"));
									entityBean.setAttachAdress(tempBean.optString("attachAdress"));
									entityBean.setIsRecommend(tempBean.optInt("isRecommend"));
									entityBean.setIsHot(tempBean.optInt("isHot"));
									entityBean.setInsertTime(tempBean
											.optString("insertTime"));
									entityBean.setReal_name(tempBean.optString("real_name"));
									
									// Each page's replies are appended after earlier pages, so the
									// list grows in the order the pages arrive.
									JSONArray jsonArray = tempBean.optJSONArray("commentList");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject tempObj = jsonArray
													.optJSONObject(i);
											if (tempObj != null) {
												BbsReplyBean replyInfo = new BbsReplyBean();
												
												replyInfo.setId(tempObj
														.optInt("id"));
												replyInfo.setComment(tempObj
														.optString("comment"));
												replyInfo.setUserId(tempObj
														.optInt("userId"));
												replyInfo.setAgreeCount(tempObj
														.optInt("agreeCount"));
												replyInfo
														.setReportCount(tempObj
																.optInt("reportCount"));
												replyInfo.setHeaderImage(tempObj
														.optString("headerImage"));
												replyInfo.setInsertTime(tempObj
														.optString("insertTime"));
												replyInfo.setReal_name(tempObj.optString("real_name"));
												
												commentList.add(replyInfo);
											}
										}
									}
									updateUi(entityBean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (msg.what == 5036) {
					// Shows whatever the server put in requestStatus.
					closeProgressDialog();
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						Toast
								.makeText(
										context,
										(jsonObj.optString("requestStatus") == null ? "获取详细信息失败！"
												: jsonObj
														.optString("requestStatus")),
										Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 5041) {
					// Codes 5041 and 5042 are never sent by this class; they arrive only through
					// the handler passed to ReplyListAdapter.
					closeProgressDialog();
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						Toast.makeText(context, "举报成功，等待系统审核",
								Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 5042) {
					closeProgressDialog();
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						Toast
								.makeText(
										context,
										(jsonObj.optString("requestStatus") == null ? "举报失败，请检查网络连接是否正常！"
												: jsonObj
														.optString("requestStatus")),
										Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Reloads the first page every time the screen returns, so a reply posted from
	 * ReplyOneMsgActivity shows up when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			AnalyticsFactory.getAnalyser().onActivityResume(this);
			getNetData(communityId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	/**
	 * The back button closes the screen; the reply button opens ReplyOneMsgActivity only when a
	 * login token exists.
	 */
	@Override
	public void onClick(View struct) {
		switch (struct.getId()) {
		case R.id.k_header_iv_return:
			try {
				finish();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.reply:
			try {
				String token = getToken();
				if (token != null) {

					Intent intent = new Intent(context,
							ReplyOneMsgActivity.class);
					// Uses the id from the server response rather than communityId, so it is 0
					// until a page has loaded.
					intent.putExtra("questionId", entityBean.getId());
					intent.putExtra("questionTitle", ""
							+ entityBean.getQuestionTitle());
					intent.putExtra("real_name","" + entityBean.getReal_name());
					startActivity(intent);
				} else {
					Toast.makeText(context, "您还没有登录呢，请先登录！",
							Toast.LENGTH_SHORT).show();

				}
				break;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
