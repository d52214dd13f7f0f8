/*
 * Shows a weekly or monthly report page in a WebView and lets the user share it. The "type" and
 * "userid" intent extras decide which page loads. onCreate builds the report URL, wires the back
 * and share buttons, and then calls initWebView. initWebView loads the page and stores each link
 * the user follows in pageUrl. The share button builds its link from pageUrl, so sharing does
 * nothing until a link inside the page has been followed.
 */
package com.talmelia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.share.ShareUtils;
import com.talmelia.util.Util;
import com.umeng.socialize.sso.UMSsoHandler;

@SuppressLint("NewApi")
public class BrowserActivity extends Activity{
    private ProgressBar progressBar;
    private WebView webView;
    private ImageView back;
    private ImageView shareBar;
    private String userId ;              //用户id
    /**
     * Only "week" and "month" pick a report URL and a share branch; any other value, null
     * included, leaves url null and makes the share click do nothing.
     */
    private String type ;		    // 表示是周报告信息还是月报告信息
    
 	/**
 	 * Stays null unless type is week or month and userId is non-empty; initWebView hands it to
 	 * loadUrl as it is.
 	 */
 	private String url;					//加载页面的url
    /**
     * Set to this in onCreate and used as the Context for sharing and analytics calls inside the
     * listeners.
     */
    private BrowserActivity instance ; 
    private String weekUrl = "http://www.health-report.example/wechat/forWeekReport.do?userId="; 
    private String monthUrl = "http://www.health-report.example/wechat/forMonthReport.do?userId=";
    /**
     * Empty until shouldOverrideUrlLoading stores the last link navigated to; share clicks are
     * ignored while it is empty.
     */
    private String pageUrl="";											//点击分享的链接
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature can't be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        try{
        	instance = this;
        	Intent intent=getIntent();
        	userId = intent.getStringExtra("userid"); 
            type = intent.getStringExtra("type"); 
            // For example, type "week" with userId "42" gives weekUrl followed by "42"; a null or
            // empty userId leaves url null.
            if (type!=null && type.equals("month") && userId != null && !userId.isEmpty()) {
            	url = this.monthUrl + userId;
            } else if (type!=null && type.equals("week") && userId != null && !userId.isEmpty()) {
            	url = this.weekUrl + userId;
            }
            System.out.println("url:"+url);
            ShareUtils.shareContent(instance);
        
            shareBar=(ImageView) findViewById(R.id.share_bar);
            back=(ImageView) findViewById(R.id.btn_top_left_activity_health_data);
            
    		back.setOnClickListener(new View.OnClickListener() {
    			@Override
     			public void onClick(View v) {
    				BrowserActivity.this.finish();
    			}
    		});   
    		
           // 隐藏或显示分享按钮
            int ProductID = ChannelUtil.getProductID(this);
    		// Only the lowest bit of the product id decides: 6 gives 0 and hides the button, 7
    		// gives 1 and shows it.
    		int currentId = ProductID & 1;
            if (currentId == 0) {
            	shareBar.setVisibility(View.GONE);      // 隐藏分享按钮
            } else {
            	shareBar.setVisibility(View.VISIBLE);
            }
            shareBar.setOnClickListener(new View.OnClickListener() {
 				@Override
				public void onClick(View v) {
 					    // Rebuilt on every click, so the uid suffix is appended once per share
 					    // instead of piling up across clicks.
 					    String shareWeekUrl ="http://www.health-report.example/wechat/weekReportShare.do?uid=";
 		     			String shareMouthUrl="http://www.health-report.example/wechat/monthReportShare.do?uid=";
 			     	    if(pageUrl!=null && !pageUrl.isEmpty()){	   //当点击是链接时，分享链接为分享的链接
 			    	      if (type!=null && type.equals("month")) {		// 月报表时
 			    	    	 if (pageUrl.contains("&uid")) { 	// 当本地url中含有uid参数时，使用本地url中的参数
 			    	    		// lastIndexOf finds the last "&uid" and adding 5 skips those four
 			    	    		// characters plus the next one, so a link ending in "&uid=99"
 			    	    		// appends "99".
 			    	    		shareMouthUrl+=pageUrl.substring(pageUrl.lastIndexOf("&uid")+5);
 			    	    	 }
 			    	    	 System.out.println("shareMouthUrl:"+shareMouthUrl);
 			    	         AnalyticsFactory.getAnalyser().onEvent(instance, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "月报告", "月报告分享"));
 			    	         ShareUtils.postReportContent(instance,shareMouthUrl, type, null,null);
 			    		  }
 			    	      else if(type!=null && type.equals("week")){			// 周报表时
 			    	    	 if (pageUrl.contains("&uid")) {	// 当本地url中含有uid参数时，使用本地url中的参数
 			    	    		shareWeekUrl+=pageUrl.substring(pageUrl.lastIndexOf("&uid")+5);
 			    	    	 }
 			    	    	 System.out.println("shareWeekUrl:"+shareWeekUrl);
 			    	         AnalyticsFactory.getAnalyser().onEvent(instance, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "周报告", "周报告分享"));
 			    	         ShareUtils.postReportContent(instance, shareWeekUrl, type, null,null);
 			    		  }
 			    	   }
				}
   		    });   
            // Runs last, after both listeners exist; if any earlier step throws, the catch prints
            // it and the page is never loaded.
            initWebView();
        } catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    
    @Override
    protected void onPause(){
		super.onPause();
    }
	
    @Override
	protected void onResume() {
		super.onResume();
	}
    @Override
	protected void onStop() {
		super.onStop();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**处理SSO授权回调 */
		UMSsoHandler ssoHandler = CommonActivity.mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
 
        try {
            progressBar = (ProgressBar) findViewById(R.id.loadbar);
            progressBar.bringToFront();
            webView=(WebView)findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);                //不支持缩放
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setHorizontalScrollBarEnabled(false);               //设置水平滚动条的禁止
        // The first load and the WebViewClient are both set up only when a network is present;
        // otherwise a long toast is shown (duration 1 is Toast.LENGTH_LONG).
        if(Util.getNetworkIsAvailable(this)) {     
        	    webView.loadUrl(url);
        		webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {  
 		        		setProgressBarIndeterminateVisibility(false); 		
		        		 super.onPageFinished(view, url);
		        	}
            	    
		        	@Override
 		        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        		System.out.println("pageUrlurl==="+url);
		        		// Stored before the network check, so the share button uses this link even
		        		// when the load below is refused.
		        		pageUrl=url;			//设置包含外链的分享链接
 		        		if (Util.getNetworkIsAvailable(BrowserActivity.this)) {
							view.setVisibility(View.VISIBLE);
							view.loadUrl(url);
		        		} else {
							view.setVisibility(View.GONE);
							Toast.makeText(BrowserActivity.this, "请检查网络链接！", 1).show();
		        		}			
						// Returning false leaves the navigation to the WebView as well.
						return false;
					}   
        		});
        	}else{
				Toast.makeText(BrowserActivity.this, "请检查网络链接！", 1).show();
		    } 
        	webView.setWebChromeClient(new WebChromeClient(){
	        	public void onProgressChanged(WebView view, int newProgress) {
	        		// The window progress scale runs from 0 to 10000, so the WebView's 0–100 value
	        		// is multiplied by 100; 50 percent becomes 5000.
	        		BrowserActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);         		
	        		progressBar.setProgress(newProgress);
	        		if(newProgress==100){
	        			progressBar.setVisibility(View.GONE);        		
	        		}   		
	       		super.onProgressChanged(view, newProgress);
	        	}   	        	
	        	//获取WebView标题
	        	public void onReceivedTitle(WebView view, String title) {
	        		super.onReceivedTitle(view, title);
	        	}    	        	 	
        	});
    }catch (Exception e) {
        e.printStackTrace();
    }   
}

     public boolean onKeyDown(int keyCode, KeyEvent event)    { 
        // Back finishes the activity and returns true to consume the key; every other key goes to
        // the default handling, whose result is returned.
        boolean ret = true;
        /*按返回键时直接退出当前Activity*/
        if (keyCode == KeyEvent.KEYCODE_BACK)   {
                this.finish(); // finish直接退出当前Activity
        }else{
           ret = super.onKeyDown(keyCode, event);
         } 
        return ret;
    }

}
