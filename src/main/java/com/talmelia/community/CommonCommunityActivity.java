/*
 * Shows two community lists, questions and answers, behind a pair of radio-button tabs, each in
 * its own pull-to-refresh list with its own adapter, page counter and refresh status. When the
 * network is up and the user is logged in, myThread fetches a page on a background thread and
 * posts the JSON to handler, which merges it into the tab's list and rebinds the adapter. With no
 * network, initData fills the visible tab from the local database instead. Before and after each
 * merge the handler records the id and comment count of the first or last item, and getshowInfo
 * compares the two to tell the user that nothing changed.
 */
package com.talmelia.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.community.adapter.CommonCommunityAdapter;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.refresh.PullToRefreshBase;
import com.talmelia.refresh.PullToRefreshListView;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 描述：公共问答界面
 */
public class CommonCommunityActivity extends CommonActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	protected static final String TAG = CommonCommunityActivity.class
			.getSimpleName();

	private RadioGroup radioGroup;
	private RadioButton radioBtnOne;
	private RadioButton radioBtnTwo;

	private TextView tvHeadTitle;
	private ImageView btnBack;
	private ImageView btnMyCommunity;
	private ImageView btnQA;

	private ListView mListView;
	private ListView mListView2;

	private PullToRefreshListView pullToRefreshListView; // 提问列表
	private PullToRefreshListView pullToRefreshListViewTwo; // 回答列表

	private DBManager dbManager;

	/**
	 * Used only from handler and setLastUpdateTime, both on the UI thread, so this one shared
	 * formatter is never used by two threads at once.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String currentRefeshTime = null;
	private String currentRefeshTimeTwo = null;
	private ViewStub vStub = null;

	private int refreshstatus = 0; // 0为默认，1为下拉刷新，2为上拉加载
	private int refreshstatusTwo = 0; // 0为默认，1为下拉刷新，2为上拉加载
	/**
	 * Backing lists for the two adapters; the handler replaces each with the list
	 * parseCommunityInfos returns, and onItemClick indexes into them by row position.
	 */
	private LinkedList<CommunityInfo> commonUserQuestionInfos = null;
	private LinkedList<CommunityInfo> commonUserAnswerInfos = null;

	private CommonCommunityAdapter commonCommunityAdapter;
	private CommonCommunityAdapter commonCommunityAdapter2;

	/**
	 * One-based page numbers for the next request of each tab: pull-down resets them to 1 and
	 * pull-up moves them past the last loaded item's page.
	 */
	private int pageNum = 1;
	private int pageNumTwo = 1;

	private CommunityUtil communityUtil; // 请求工具

	/**
	 * Snapshot pairs shared by both tabs: the 1 fields hold the first or last item's question id
	 * and comment count before a merge, the 2 fields the same values after it, and getshowInfo
	 * compares the pairs.
	 */
	private int idFirst1 = 0;
	private int idFirst2 = 0;
	private int idLast1 = 0;
	private int idLast2 = 0;
	private int countFirst1 = 0;
	private int countFirst2 = 0;
	private int countLast1 = 0;
	private int countLast2 = 0;

	/**
	 * Created with the no-argument constructor on the UI thread, so handleMessage runs on the main
	 * thread and may touch views and the lists without locking.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 203:
				vStub.setVisibility(View.GONE);

				JSONObject resultInfo = (JSONObject) msg.obj;
				int errorCode = resultInfo.optInt("errorCode");

				// arg2 is 1 when the request was made from the question tab, so the result goes to
				// that tab even if the user switched tabs while it loaded.
				if (msg.arg2 == 1) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();

					// Takes the before snapshot: the first item for a pull-down, the last item for
					// a pull-up. In the default status 0 nothing is recorded.
					if (null != commonUserQuestionInfos
							&& !(commonUserQuestionInfos.isEmpty())) {
						if (refreshstatus == 1) {

							idFirst1 = commonUserQuestionInfos.getFirst()
									.getQuestionId();
							countFirst1 = commonUserQuestionInfos.getFirst()
									.getCommentCount();

						} else if (refreshstatus == 2) {
							idLast1 = commonUserQuestionInfos.getLast()
									.getQuestionId();
							countLast1 = commonUserQuestionInfos.getLast()
									.getCommentCount();

						}
					}

					// msg.arg1 carries the refresh status captured when the request was sent; the
					// question tab passes 3 as the last argument and the answer tab passes 4.
					commonUserQuestionInfos = communityUtil.parseCommunityInfos(
							getApplicationContext(), resultInfo,
							commonUserQuestionInfos, msg.arg1, pageNum, 3);

					// Takes the after snapshot from the merged list at the same end as the before
					// snapshot, so getshowInfo compares like with like.
					if (null != commonUserQuestionInfos
							&& !commonUserQuestionInfos.isEmpty()) {
						if (refreshstatus == 1) {
							if (null != commonUserQuestionInfos

							&& !commonUserQuestionInfos.isEmpty()) {

								idFirst2 = commonUserQuestionInfos.getFirst()
										.getQuestionId();
								countFirst2 = commonUserQuestionInfos
										.getFirst().getCommentCount();

							}
						} else if (refreshstatus == 2) {

							idLast2 = commonUserQuestionInfos.getLast()
									.getQuestionId();
							countLast2 = commonUserQuestionInfos.getLast()
									.getCommentCount();

						}
					}

					// Rebinding the adapter on every result, even when nothing changed, keeps the
					// shown rows in step with the list that was just replaced.
					commonCommunityAdapter
							.setList(commonUserQuestionInfos);

					if (errorCode == 0) {
						currentRefeshTime = sdf.format(new Date(System
								.currentTimeMillis()));
					}

				} else {
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();

					if (null != commonUserAnswerInfos
							&& !(commonUserAnswerInfos.isEmpty())) {

						if (refreshstatusTwo == 1) {

							idFirst1 = commonUserAnswerInfos.getFirst()
									.getQuestionId();
							countFirst1 = commonUserAnswerInfos.getFirst()
									.getCommentCount();

						} else if (refreshstatusTwo == 2) {
							idLast1 = commonUserAnswerInfos.getLast()
									.getQuestionId();
							countLast1 = commonUserAnswerInfos.getLast()
									.getCommentCount();
						}
					}

					commonUserAnswerInfos = communityUtil
							.parseCommunityInfos(getApplicationContext(),
									resultInfo, commonUserAnswerInfos,
									msg.arg1, pageNumTwo, 4);

					if (null != commonUserAnswerInfos
							&& !commonUserAnswerInfos.isEmpty()) {
						if (refreshstatusTwo == 1) {
							idFirst2 = commonUserAnswerInfos.getFirst()
									.getQuestionId();
							countFirst2 = commonUserAnswerInfos.getFirst()
									.getCommentCount();

						} else if (refreshstatusTwo == 2) {
							idLast2 = commonUserAnswerInfos.getLast()
									.getQuestionId();
							countLast2 = commonUserAnswerInfos.getLast()
									.getCommentCount();
						}
					}

					commonCommunityAdapter2
							.setList(commonUserAnswerInfos);

					if (errorCode == 0) {
						currentRefeshTimeTwo = sdf.format(new Date(System
								.currentTimeMillis()));
					}

				}
				// Runs after both snapshots exist so the no-update toasts see this result; the
				// label and dialog follow for whichever tab is checked now.
				getshowInfo();
				setLastUpdateTime();
				closeProgressDialog();
				break;

			// Failure result: only the currently checked tab's refresh indicators are stopped,
			// then the user is told the load failed.
			case 204:

				if (radioBtnOne.isChecked()) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				} else {
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}

				vStub.setVisibility(View.GONE);
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "数据加载失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();

				break;

			// Any other message code only stops the indicators, leaving the loading stub and the
			// progress dialog as they are.
			default:
				if (radioBtnOne.isChecked()) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				} else {
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_fragment_hypertension_qa);
		refreshstatus = 0;
		refreshstatusTwo = 0;
		initView();
		initData();
	}

	/**
	 * Must run before initData, which reads radioBtnOne and the adapters set up here.
	 */
	private void initView() {
		communityUtil = new CommunityUtil();
		commonUserQuestionInfos = new LinkedList<CommunityInfo>();
		commonUserAnswerInfos = new LinkedList<CommunityInfo>();

		// The two adapters differ only in the boolean flag passed in: false for the question list
		// and true for the answer list.
		commonCommunityAdapter = new CommonCommunityAdapter(this, false);
		commonCommunityAdapter2 = new CommonCommunityAdapter(this, true);
		tvHeadTitle = (TextView) findViewById(R.id.tv_hypertension_qa);
		tvHeadTitle.setText(getResources().getString(
				R.string.k_community_common_title));
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_hypertension);
		radioBtnOne = (RadioButton) findViewById(R.id.btn_radio_newest_qa);
		radioBtnTwo = (RadioButton) findViewById(R.id.btn_radio_edit_choiceness);

		radioBtnOne.setText(getResources().getString(
				R.string.k_community_common_que));
		radioBtnTwo.setText(getResources().getString(
				R.string.k_community_common_anwse));

		btnBack = (ImageView) findViewById(R.id.k_btn_back_hypertension_ad);
		btnBack.setImageResource(R.drawable.k_img_common_return);

		btnMyCommunity = (ImageView) findViewById(R.id.k_btn_my_community);
		btnQA = (ImageView) findViewById(R.id.k_btn_hypertension_community);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hypertension_listview);
		pullToRefreshListViewTwo = (PullToRefreshListView) findViewById(R.id.hypertension_listview_two);

		btnMyCommunity.setVisibility(View.INVISIBLE);

		mListView = pullToRefreshListView.getRefreshableView();
		mListView2 = pullToRefreshListViewTwo.getRefreshableView();

		mListView.setCacheColorHint(Color.rgb(255, 255, 255));
		mListView2.setCacheColorHint(Color.rgb(255, 255, 255));

		vStub = (ViewStub) findViewById(R.id.k_hypertension_stub_load);

		// Both lists report pull-down and pull-up to this activity, and the refresh callbacks tell
		// them apart by which radio button is checked, not by the view passed in.
		pullToRefreshListViewTwo.setOnRefreshListener(this);

		pullToRefreshListViewTwo.setPullLoadEnabled(true); // 上拉刷新
		pullToRefreshListViewTwo.setScrollLoadEnabled(true);

		btnBack.setOnClickListener(this);
		btnQA.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		pullToRefreshListView.setOnRefreshListener(this);

		pullToRefreshListView.setPullLoadEnabled(true); // 上拉刷新
		pullToRefreshListView.setScrollLoadEnabled(true);

		mListView.setAdapter(commonCommunityAdapter);
		mListView2.setAdapter(commonCommunityAdapter2);

		mListView.setOnItemClickListener(this);
		mListView2.setOnItemClickListener(this);

		refreshstatus = 0;
		refreshstatusTwo = 0; // 0为默认，1为下拉刷新，2为上拉加载

	}

	/**
	 * Called on create and on every tab switch; it loads the checked tab's first request and
	 * closes the progress dialog itself on each path that starts no thread.
	 */
	private void initData() {
		showProgress("数据加载中……");
		if (Util.getNetworkIsAvailable(getApplicationContext())) {

			if (true == ifUserLogin()){
				myThread();
			}else{
				showToast("请登录");
				closeProgressDialog();
			}

		} else {
			// Offline path: the cached list from the database replaces the in-memory list of the
			// checked tab.
			if (radioBtnOne.isChecked()) {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				commonUserQuestionInfos = getDBManager(getApplicationContext())
						.getCommuniyList(pageNumTwo, 3);
				commonCommunityAdapter
						.setList(commonUserQuestionInfos);
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				commonUserAnswerInfos = getDBManager(getApplicationContext())
						.getCommuniyList(pageNumTwo, 4);
				commonCommunityAdapter2
						.setList(commonUserAnswerInfos);
			}
			closeProgressDialog();
		}

	}

	/**
	 * Reads the tab once on the UI thread; the background thread then uses that copy for the URL,
	 * arg2 and status, so all three match the same tab.
	 */
	private void myThread() {
		final boolean isQuestionTab = radioBtnOne.isChecked();

		new Thread() {

			@Override
			public void run() {
				// 通过网络请求获取数据
				JSONObject resultInfo = null;
				try {
					String urlString;
					if (isQuestionTab) {
						urlString = communityUtil.obtainMyQuestionListUrl(getApplicationContext(),pageNum, null);
					} else {
						urlString = communityUtil.obtainMyAnwserListUrl(getApplicationContext(),pageNumTwo, null);
					}
					// If building the URL or fetching throws, resultInfo stays null and the
					// message is still sent, so the handler always gets a reply.
					resultInfo = (Util.getContent(urlString));
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				mMsg.arg2 = isQuestionTab ? 1 : 0;
				if (isQuestionTab) {
					mMsg.arg1 = refreshstatus;
				} else {
					mMsg.arg1 = refreshstatusTwo;
				}

				// what 203 means success and routes to the merge path; every other outcome is 204,
				// which only reports failure.
				if (Util.isSuccessful(resultInfo)) {
					mMsg.what = 203;
				} else {
					mMsg.what = 204;
				}

				handler.sendMessage(mMsg);
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_btn_back_hypertension_ad:
			finish();
			break;
		case R.id.k_btn_hypertension_community:
			// Posting requires a token, and a missing one shows a login prompt instead of starting
			// PostOneMsgActivity.
			if (null != getToken()) {
				Intent intent = new Intent(this, PostOneMsgActivity.class);
				startActivity(intent);

			} else {
				Toast.makeText(this, "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id rather than checkedId; setting both buttons by hand keeps
		// radioBtnOne.isChecked() true exactly when the question list is visible.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.btn_radio_newest_qa:
			radioBtnOne.setChecked(true);
			radioBtnTwo.setChecked(false);

			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.btn_radio_edit_choiceness:
			radioBtnOne.setChecked(false);
			radioBtnTwo.setChecked(true);
			pullToRefreshListViewTwo.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
			initData();
			break;
		// No recognised button: falls back to the question tab without starting a load.
		default:
			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			radioBtnOne.setChecked(true);
			break;
		}
	}

	/**
	 * 刷新
	 * 
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (radioBtnOne.isChecked()) {

			if (Util.getNetworkIsAvailable(getApplicationContext())) {
				if (TalmeliaApplication.getSharedApplication().isLogin()) {

					// A pull-down always reloads from page 1; status 1 makes the handler snapshot
					// and compare the first item.
					pageNum = 1;
					refreshstatus = 1;

					showProgress("数据加载中……");

					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}

		} else {

			if (Util.getNetworkIsAvailable(getApplicationContext())) {
				if (TalmeliaApplication.getSharedApplication().isLogin()) {
					pageNumTwo = 1;
					refreshstatusTwo = 1;

					showProgress("数据加载中……");

					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}

	}

	/**
	 * 加载
	 * 
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The progress dialog opens before the checks, so each branch below that starts no thread
		// closes it again.
		showProgress("数据加载中……");
		if (radioBtnOne.isChecked()) {
			refreshstatus = 2;

			if (null != commonUserQuestionInfos
					&& !commonUserQuestionInfos.isEmpty()) {
				// The next page follows the page stored on the last loaded item: if that item came
				// from page 3, pageNum becomes 3 here and 4 after the increment. With an empty
				// list the current pageNum is simply incremented.
				pageNum = commonUserQuestionInfos.getLast().getPageNum();
			}

			if (Util.getNetworkIsAvailable(getApplicationContext())) {
				if (TalmeliaApplication.getSharedApplication().isLogin()) {
					pageNum++;
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		} else {
			refreshstatusTwo = 2;

			if (null != commonUserAnswerInfos
					&& !commonUserAnswerInfos.isEmpty()) {
				pageNumTwo = commonUserAnswerInfos.getLast().getPageNum();
			}

			if (Util.getNetworkIsAvailable(getApplicationContext())) {

				if (TalmeliaApplication.getSharedApplication().isLogin()) {
					pageNumTwo++;
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {

				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		}
	}

	/**
	 * The row position is used directly as the index into the checked tab's list, and the chosen
	 * item is sent as a Serializable in a Bundle under the same extra key for both tabs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (radioBtnOne.isChecked()) {
			CommunityInfo commonUserQuestionInfo = commonUserQuestionInfos
					.get(position);
			bundle.putSerializable("communityinfo", commonUserQuestionInfo);

			intent.putExtra("typertensionqafragment", bundle);

		} else {
			CommunityInfo commonUserAnwserInfo = commonUserAnswerInfos
					.get(position);

			bundle.putSerializable("communityinfo", commonUserAnwserInfo);
			intent.putExtra("typertensionqafragment", bundle);
		}

		intent.setClass(this, CommunityDetailActivity.class);
		startActivity(intent);

	}

	/**
	 * Stamps the current time on the checked tab's list label only.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		if (radioBtnOne.isChecked()) {
			pullToRefreshListView.setLastUpdatedLabel(text);
		} else {
			pullToRefreshListViewTwo.setLastUpdatedLabel(text);
		}
	}

	/**
	 * Creates the database helper lazily on first offline load and reuses it afterwards.
	 */
	private synchronized DBManager getDBManager(Context context) {

		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label; setLastUpdateTime always passes the current clock, so
		// this case does not arise from that call.
		if (0 == time) {
			return "";
		}

		return sdf.format(new Date(time));
	}

	/**
	 *判断是否更新提示
	 */
	private void getshowInfo() {
		if (radioBtnOne.isChecked()) {
			// After a pull-down, an unchanged first item means no new content: with id 57 and two
			// comments both before and after the merge the toast appears. A zero before-id
			// suppresses the toast, and a null list also shows it.
			if ((refreshstatus == 1 && idFirst1 != 0 && idFirst1 == idFirst2
					&& countFirst1 == countFirst2)
					|| (commonUserQuestionInfos == null)) {

				Toast.makeText(context, "暂无更新", Toast.LENGTH_LONG).show();
			} else if ((refreshstatus == 2 && idLast1 != 0
					&& idLast1 == idLast2 && countLast1 == countLast2)
					|| (commonUserQuestionInfos == null)) {

				// After a pull-up, an unchanged last item, with the same id and the same comment
				// count, means the server returned nothing past what was already loaded.
				Toast.makeText(context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG)
						.show();
			}

		} else {
			// Same check for the answer tab using refreshstatusTwo, reading the same shared
			// snapshot fields that the question tab also writes.
			if ((refreshstatusTwo == 1 && idFirst1 != 0 && idFirst1 == idFirst2
					&& countFirst1 == countFirst2)
					|| (commonUserAnswerInfos == null)) {

				Toast.makeText(context, "暂无更新", Toast.LENGTH_LONG).show();
			} else if ((refreshstatusTwo == 2 && idLast1 != 0
					&& idLast1 == idLast2 && countLast1 == countLast2)
					|| (commonUserAnswerInfos == null)) {

				Toast.makeText(context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG)
						.show();
			}

		}
	}
}
