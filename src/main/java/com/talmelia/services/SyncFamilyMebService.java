/*
 * Refreshes cached family and friends data on the IntentService worker thread, but only when a
 * "token" extra is present. It compares the server's family-member count with the count stored
 * locally and fetches both lists only when the two differ. With a non-empty family list, it resets
 * INIT_DATA_LOAD_STATUS, clears the local database, publishes the friends list to the application
 * and stores the new count. A later run with an unchanged server count then skips the fetch.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.request.AllUserListRequest;
import com.talmelia.util.Constants;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;

import java.util.List;

/**
 * 家人成员数据同步调用service
 */
public class SyncFamilyMebService extends IntentService {
	
    private static final String TAG = SyncFamilyMebService.class.getSimpleName();

    private Context mContext;
    
    private List<FamilyDataBean> mList;
    
    private List<FriendsDataBean> fList;
	
	private String mToken;
	
	public SyncFamilyMebService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		mToken = intent.getStringExtra("token");
		if(mToken!=null){
		   // For example, local 3 and server 4 triggers a refetch, while 4 and 4 makes no list
		   // requests.
		   int localCount = SharedPreferencesUtil.getFamilMebCount(mContext);
		   AllUserListRequest request = new AllUserListRequest(mContext);
		   int count = request.getFamilyListCount(mToken);
		    if(count!=localCount){	
		    	 mList = request.getFamilyList(mToken);
		    	 fList = request.getFriendsList(mToken);
		    	 // When the family list is null or empty, the stored count is not updated, so the
		    	 // next run fetches again.
		    	 if(mList!=null && mList.size()>0){
		    	   Constants.INIT_DATA_LOAD_STATUS = 0;
			       DBManager db = new DBManager(mContext);
			       db.clearAllData();
			       TalmeliaApplication.getSharedApplication().setAllFriendsList(fList);
			       SharedPreferencesUtil.setFamilMebCount(mContext, mList.size());
		    	 } 
		    	 stopSelf();
		    }
		   
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
