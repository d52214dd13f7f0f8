/*
 * Shows two pull-to-refresh lists of community questions, a newest tab and a choiceness tab,
 * switched by a radio group, and opens a detail screen when an item is tapped. Every load
 * (initData, pull-down or pull-up) first sets the checked tab's page number and refresh status.
 * myThread then fetches JSON on a background thread and posts a Message to handler. The handler
 * merges the result into that tab's list through CommunityUtil.parseCommunityInfos and pushes the
 * list to the tab's adapter. It snapshots first or last item ids and comment counts before and
 * after the merge, so getshowInfo can toast when nothing changed. Offline, initData reads cached
 * lists from DBManager instead.
 */
package com.talmelia.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.community.adapter.HypertensionChoicenessAdapter;
import com.talmelia.community.adapter.HypertensionQAAdapter;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.refresh.PullToRefreshBase;
import com.talmelia.refresh.PullToRefreshListView;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class HypertensionQAFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,RadioGroup.OnCheckedChangeListener {

	private ListView mListView,mListView2;
	private PullToRefreshListView pullToRefreshListView;
	private PullToRefreshListView pullToRefreshListViewTwo;
	private HypertensionQAAdapter hypertensionQAAdapter;
	private HypertensionChoicenessAdapter hypertensionChoicenessAdapter;
	
	private String TAG = HypertensionQAFragment.class.getSimpleName();
	private ImageView btnBack,btnMyCommunity,btnQA;
	private RadioGroup radioGroup;
	/**
	 * Static, so the values outlive this fragment instance; the handler sets them only when the
	 * response's errorCode is 0.
	 */
	public static String currentRefeshTime = null;
	public static String currentRefeshTimeTwo=null;
	private RadioButton  radioBtnOne, radioBtnTwo;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ViewStub vStub = null;
	/**
	 * Sent to the parser as msg.arg1; 0 means neither pull has happened since onCreateView reset
	 * it.
	 */
	private int refreshstatus=0;  //1下拉  2上拉
	private int refreshstatusTwo=0;
	private CommunityUtil communityUtil; 
	private LinkedList<CommunityInfo> communityInfoList = null;
	private LinkedList<CommunityInfo> choicenessList=null;
	/**
	 * The id and count fields are shared by both tabs. The "1" fields hold the list's first or
	 * last item before a merge, and the "2" fields hold it after the merge.
	 */
	private int pageNum=1,pageNumTwo=1,idFirst1=0,idFirst2=0,idLast1=0,idLast2=0,countFirst1=0,countFirst2=0,countLast1,countLast2;

	/**
	 * Receives the single Message each myThread run posts: what is 203 or 204, arg2 is 1 for the
	 * newest tab (otherwise choiceness), and arg1 is the refresh status captured when the thread
	 * ran.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A detached fragment has no Activity for toasts or parsing, so only the dialog is
			// dismissed.
			if(getActivity() == null){
				closeProgressDialog();
				return;
			}
			switch(msg.what){
				// 请求成功
				case 203:
					vStub.setVisibility(View.GONE);
					JSONObject resultInfo = (JSONObject)msg.obj;
					int errorCode = resultInfo.optInt("errorCode");
					if(msg.arg2 == 1){
						pullToRefreshListView.onPullDownRefreshComplete();
						pullToRefreshListView.onPullUpRefreshComplete();
						
						// Snapshot before merging. For example, on pull-down with a first item id
						// of 57 and 3 comments, and the same values after parsing, getshowInfo
						// reports no update.
						if(communityInfoList !=null && ! communityInfoList.isEmpty()){
							if(refreshstatus ==1){
								idFirst1 = communityInfoList.getFirst().getQuestionId();
								countFirst1= communityInfoList.getFirst().getCommentCount();
							}else if(refreshstatus ==2){
								ComonLog.print("============链表数量:"+communityInfoList.size());
								idLast1 = communityInfoList.getLast().getQuestionId();
								countLast1=communityInfoList.getLast().getCommentCount();
							}
						}
						
						// The parser gets the existing list, refresh status, page and list type 1,
						// and its return value replaces the field; getshowInfo treats a null
						// result as nothing to show.
						communityInfoList=communityUtil.parseCommunityInfos(getActivity(),resultInfo,communityInfoList,msg.arg1,pageNum,1);
						
						if(communityInfoList !=null && ! communityInfoList.isEmpty()){
							if(refreshstatus ==1){
								idFirst2 = communityInfoList.getFirst().getQuestionId();
								countFirst2=communityInfoList.getFirst().getCommentCount();
							}else if(refreshstatus ==2){
								idLast2 = communityInfoList.getLast().getQuestionId();
								countLast2=communityInfoList.getLast().getCommentCount();
							}
						}
						hypertensionQAAdapter.setList(communityInfoList);
						if(errorCode == 0)
							currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
					}else{
						pullToRefreshListViewTwo.onPullDownRefreshComplete();
						pullToRefreshListViewTwo.onPullUpRefreshComplete();
						
						if(choicenessList !=null && ! choicenessList.isEmpty()){
							if(refreshstatusTwo ==1){
								idFirst1 = choicenessList.getFirst().getQuestionId();
								countFirst1= choicenessList.getFirst().getCommentCount();
							}else if(refreshstatusTwo ==2){
								idLast1 = choicenessList.getLast().getQuestionId();
								countLast1=choicenessList.getLast().getCommentCount();
							}
						}
						choicenessList=communityUtil.parseCommunityInfos(getActivity(),resultInfo,choicenessList,msg.arg1,pageNumTwo,2);
						
						if(choicenessList !=null && ! choicenessList.isEmpty()){
							if(refreshstatusTwo ==1){
								idFirst2 = choicenessList.getFirst().getQuestionId();
								countFirst2=choicenessList.getFirst().getCommentCount();
							}else if(refreshstatusTwo ==2){
								idLast2 = choicenessList.getLast().getQuestionId();
								countLast2=choicenessList.getLast().getCommentCount();
							}
						}
						hypertensionChoicenessAdapter.setList(choicenessList);
						if(errorCode == 0)
							currentRefeshTimeTwo = sdf.format(new Date(System.currentTimeMillis()));
					}
					// Must run after both snapshots; setLastUpdateTime then labels whichever tab
					// is checked now.
					getshowInfo();
					setLastUpdateTime();
					closeProgressDialog();
					break;
				// 请求失败
				case 204:
					// On failure the list to stop is picked from the radio button at handling
					// time, not from arg2.
					if(radioBtnOne.isChecked()){
						pullToRefreshListView.onPullDownRefreshComplete();
						pullToRefreshListView.onPullUpRefreshComplete();
					}else{
						pullToRefreshListViewTwo.onPullDownRefreshComplete();
						pullToRefreshListViewTwo.onPullUpRefreshComplete();
					}
					vStub.setVisibility(View.GONE);
					closeProgressDialog();
					Toast.makeText(getActivity(), "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					break;
				// myThread only sends 203 or 204, so this branch just ends both refresh animations
				// of the checked tab.
				default:
					if(radioBtnOne.isChecked()){
						pullToRefreshListView.onPullDownRefreshComplete();
						pullToRefreshListView.onPullUpRefreshComplete();
					}else{
						pullToRefreshListViewTwo.onPullDownRefreshComplete();
						pullToRefreshListViewTwo.onPullUpRefreshComplete();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, so the layout is not attached here; the returned view is
		// attached by the fragment machinery.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.k_fragment_hypertension_qa, null);

		findViewById(view);
		// findViewById has just allocated both lists, so these branches always run and swap in
		// fresh empty lists again.
		if (communityInfoList != null) {
			communityInfoList.clear();
			communityInfoList = new LinkedList<CommunityInfo>();
		}
		if (choicenessList != null) {
			choicenessList.clear();
			choicenessList = new LinkedList<CommunityInfo>();
		}
		refreshstatus=0;
		refreshstatusTwo=0;
		pageNum=1;
		// Loads whichever tab is checked; findViewById has just checked the newest tab.
		initData();
		return view;
	}
	/*
	 * find Viewbyid
	 */
	private void findViewById(View view) {
		
		// Created before any request, because myThread and the handler both use it.
		communityUtil=new CommunityUtil();
		
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_hypertension);
		
		radioBtnOne = (RadioButton) view.findViewById(R.id.btn_radio_newest_qa);
		radioBtnTwo = (RadioButton) view.findViewById(R.id.btn_radio_edit_choiceness);
		btnBack = (ImageView) view.findViewById(R.id.k_btn_back_hypertension_ad);
		btnMyCommunity = (ImageView) view.findViewById(R.id.k_btn_my_community);
		btnQA = (ImageView) view.findViewById(R.id.k_btn_hypertension_community);
		
		btnBack.setOnClickListener(this);
		btnMyCommunity.setOnClickListener(this);
		btnQA.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.hypertension_listview);
		pullToRefreshListView.setOnRefreshListener(this);
		// 设置能否从底部拉动刷新
		pullToRefreshListView.setPullLoadEnabled(true);
		// Scrolling to the bottom can also trigger onPullUpToRefresh.
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(Color.rgb(255, 255, 255));
		
		vStub = (ViewStub) view.findViewById(R.id.k_hypertension_stub_load);
		
        // The adapter gets its data later through setList; until then the list stays empty.
        communityInfoList=new LinkedList<CommunityInfo>();
        
        hypertensionQAAdapter=new HypertensionQAAdapter(getActivity());
		mListView.setAdapter(hypertensionQAAdapter);
		mListView.setOnItemClickListener(this);
		
		pullToRefreshListViewTwo = (PullToRefreshListView) view.findViewById(R.id.hypertension_listview_two);
		pullToRefreshListViewTwo.setOnRefreshListener(this);
		// 设置能否从底部拉动刷新
		pullToRefreshListViewTwo.setPullLoadEnabled(true);
		pullToRefreshListViewTwo.setScrollLoadEnabled(true);
		mListView2 = pullToRefreshListViewTwo.getRefreshableView();
		mListView2.setCacheColorHint(Color.rgb(255, 255, 255));
		
        hypertensionChoicenessAdapter=new HypertensionChoicenessAdapter(getActivity());
        choicenessList=new LinkedList<CommunityInfo>();

		mListView2.setAdapter(hypertensionChoicenessAdapter);
		mListView2.setOnItemClickListener(this);
		
		radioBtnOne.setChecked(true);
		radioBtnTwo.setChecked(false);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 
		 // Reads the group's checked id rather than the checkedId argument. Each switch reloads
		 // the chosen tab with that tab's current page number.
		 switch(group.getCheckedRadioButtonId()){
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
			// Any other id, for example -1 when the group is cleared, falls back to showing the
			// newest list.
			default:
				pullToRefreshListViewTwo.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				radioBtnOne.setChecked(true);
				break;
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_btn_back_hypertension_ad:
			((HomeFragmentActivity) getActivity()).showLeft();
			break;
		case R.id.k_btn_my_community:
			// 我的社区
			if (Util.getToken() != null) {
				Intent intent = new Intent(getActivity(),CommonCommunityActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.k_btn_hypertension_community:
			if(Util.getToken() != null){
				//提问
				Intent intent = new Intent(getActivity(),PostOneMsgActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		// The label shows the time the response was handled, not a time taken from the server.
		String text = formatDateTime(System.currentTimeMillis());
		if (radioBtnOne.isChecked()) {
			pullToRefreshListView.setLastUpdatedLabel(text);
		} else {
			pullToRefreshListViewTwo.setLastUpdatedLabel(text);
		}
	}

	/**
	 * 设置刷新时间格式
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// A time of 0 yields an empty label instead of the epoch date.
		if (0 == time) {
			return "";
		}
		return sdf.format(new Date(time));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts the checked tab at page 1. Without network it only stops the
		// animations, and no dialog is shown.
		if (radioBtnOne.isChecked()){
			if(Util.getNetworkIsAvailable(getActivity())){
				pageNum = 1;
				refreshstatus = 1;
				showProgress("数据加载中……");
				myThread();
			}else{
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		} else {
			if(Util.getNetworkIsAvailable(getActivity())){
				pageNumTwo = 1;
				refreshstatusTwo = 1;
				showProgress("数据加载中……");	
				myThread();
			}else{
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The dialog opens before the network check, so the offline branch must close it. Example:
		// if the last item says page 3, page 4 is requested; if the list is empty, page 1 is
		// requested.
		showProgress("数据加载中……");
		if (radioBtnOne.isChecked()){
			refreshstatus = 2;
			pageNum = (communityInfoList == null || communityInfoList.isEmpty()) ? 0 : communityInfoList.getLast().getPageNum();
			if(Util.getNetworkIsAvailable(getActivity())){
				pageNum = pageNum + 1;
				myThread();
			}else{
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		}else{
			refreshstatusTwo = 2;
			pageNumTwo = (choicenessList == null || choicenessList.isEmpty()) ? 0 : choicenessList.getLast().getPageNum();
			if(Util.getNetworkIsAvailable(getActivity())){
				pageNumTwo = pageNumTwo + 1;
				myThread();
			}else{
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		}
	}
	/**
	 * 跳转到 详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		if (radioBtnOne.isChecked()){
			// position indexes the field list directly, which matches the rows only while the
			// adapter was last given this same list.
			CommunityInfo communityInfo =communityInfoList.get(position);
			bundle.putSerializable("communityinfo", communityInfo);
		}else{
			CommunityInfo choicenessInfo = choicenessList.get(position);
			bundle.putSerializable("communityinfo", choicenessInfo);
		}
		intent.setClass(getActivity(), CommunityDetailActivity.class);
		// CommunityDetailActivity reads the item from this bundle key.
		intent.putExtra("typertensionqafragment", bundle);		
        startActivity(intent);
	}
	
	private void initData(){
		if(Util.getNetworkIsAvailable(getActivity())){
			showProgress("数据加载中");
			myThread();
		}else{
			//使用离线缓存
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			if(radioBtnOne.isChecked()){
				// Offline cache; the second argument selects list type 1 (newest) or 2
				// (choiceness), the same codes passed to the parser.
				communityInfoList =getDBManager(getActivity()).getCommuniyList(pageNumTwo,1);
				hypertensionQAAdapter.setList(communityInfoList);
			}else{
				choicenessList=getDBManager(getActivity()).getCommuniyList(pageNumTwo,2);
				hypertensionChoicenessAdapter.setList(choicenessList);
			}
			closeProgressDialog();
		}
	}
	
	/**
	 * 发送网络请求的线程，结果交给handler更新列表
	 */
	private void myThread(){
		// The tab is captured once, so the URL and arg2 agree even if the user switches tabs
		// mid-request. pageNum and the refresh status are still read when the thread runs.
		final boolean tabOne = radioBtnOne.isChecked();
		new Thread(){
			public void run(){
				 JSONObject resultInfo = null;
					try{
						String urlString;
						 if(tabOne){
							 // The third argument is passed as null for both list URLs.
							 urlString = communityUtil.obtainHypertensionNewListUrl(getActivity(),pageNum,null);
	 	 	 		     }else{
	 	 	     			urlString =communityUtil. obtainHypertensionChoicenesstUrl(getActivity(),pageNumTwo,null);
	 	 	 		     }
						// Any exception leaves resultInfo null and is only printed; a message is
						// still sent, so the handler always runs.
						resultInfo = Util.getContent(urlString);
					}catch(Exception e){
						e.printStackTrace();
					}
					Message mMsg = Message.obtain();
					mMsg.obj = resultInfo;
					mMsg.arg2 = tabOne ? 1 : 2;
					if(tabOne){
						  mMsg.arg1=refreshstatus;
					}else{
						 mMsg.arg1=refreshstatusTwo;
					}
					 // Util.isSuccessful alone picks 203 or 204; errorCode is checked again in the
					 // handler only to decide whether to stamp the refresh time.
					 if(Util.isSuccessful(resultInfo)){
						 mMsg.what = 203;
	 	 	 		 }else{
	 	 	     		mMsg.what = 204;
	 	 	 		 }
					handler.sendMessage(mMsg);
			}
		}.start();
	}
	
	
	private ProgressDialog progressDlg = null;
	/**
	 * Safe to call repeatedly; nulling the field makes a second call do nothing.
	 */
	private void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	private void showProgress(String msg) {

		// Dismisses any earlier dialog, so at most one is referenced at a time.
		closeProgressDialog();
		progressDlg = new ProgressDialog(getActivity() == null ? getActivity(): getActivity());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// Not cancelable, so every load path must reach closeProgressDialog, which the handler
		// does for 203 and 204.
		progressDlg.setCancelable(false);
		progressDlg.show();
	}
	/*
	 * 获取数据库对象
	 */
	private DBManager dbManager;
	/**
	 * Created lazily once per fragment and reused for every offline read.
	 */
	private synchronized DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}
	
	private void getshowInfo(){
		if(radioBtnOne.isChecked()){
			// && binds tighter than ||, so a null list shows the toast regardless of refresh
			// status. Otherwise a pull-down shows it only when the first item's id is nonzero and
			// both its id and comment count are unchanged.
			if(refreshstatus == 1 && idFirst1 !=0 && idFirst1==idFirst2 && countFirst1==countFirst2 || communityInfoList== null){
				Toast.makeText(getActivity(), "暂无更新", Toast.LENGTH_LONG).show();
			}else if(refreshstatus == 2 && idLast1 !=0 && idLast1==idLast2 && countLast1 == countLast2 || communityInfoList== null){
				Toast.makeText(getActivity(), "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG).show();
			}
		}else{
			// Same tests for the choiceness tab, reading the same shared snapshot fields.
			if(refreshstatusTwo == 1 && idFirst1 !=0 && idFirst1==idFirst2 && countFirst1==countFirst2 || choicenessList== null){
				Toast.makeText(getActivity(), "暂无更新", Toast.LENGTH_LONG).show();
			}else if(refreshstatusTwo == 2 && idLast1 !=0 && idLast1==idLast2 && countLast1 == countLast2 || choicenessList== null){
				Toast.makeText(getActivity(), "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
