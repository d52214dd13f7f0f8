/*
 * Lets the user write a new question with a title, a body and an optional picture, and submit it
 * to the community server. Clicks on the header button, the image button and the submit button all
 * go to onClick. Submitting checks the input, then starts a worker thread that posts the form
 * through Util.addBbsQuestion and reports back to mHander with code 5039 for success or 5040 for
 * failure. Picture results from the camera (10), the gallery (20) or the crop step (30) come back
 * through onActivityResult. That method shows a preview and sets isChangePhoto, which decides
 * whether the upload includes a file.
 */
package com.talmelia.community;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.community.util.HeadImageUtil;
import com.talmelia.community.util.ImageTools;
import com.talmelia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class PostOneMsgActivity extends CommonActivity implements OnClickListener{
	private ImageView back;
	private ImageView rightImg;
	private TextView title ;
	private TextView ask;
	private TextView add_one;
	private EditText communityTitle;
	private EditText communityContent;
	private ImageView post_photo;
	
	/**
	 * Holds either the camera file's absolute path or the gallery Uri's path, and is handed to
	 * ImageTools.saveBefore. The submit thread does not read it.
	 */
	private String photo_path;
	/**
	 * Set to true by each of the three picture results and never cleared here. While it is true,
	 * the submit thread attaches the fixed file under external storage.
	 */
	private boolean isChangePhoto;
	private Activity context;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. The worker thread's messages are therefore handled here, where toasts,
	 * closing the dialog and finish() can safely touch the UI.
	 */
	private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
			try {
				if(msg.what  == 5039){//提交成功
					closeProgressDialog();
					JSONObject obj = (JSONObject) msg.obj;
					Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
					finish();
				}else if(msg.what == 5040){
					closeProgressDialog();
					// A null result, from a failed request or an exception in the worker, only
					// closes the dialog. Otherwise the server's requestStatus is shown, or a
					// generic failure text when it is empty.
					JSONObject resultInfo =  (JSONObject) msg.obj;
					if(resultInfo != null){
						Toast.makeText(context, resultInfo.optString("requestStatus").isEmpty()?"提交失败！":resultInfo.optString("requestStatus"), Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView adds content, so these calls
			// have to stay above it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
			
			setContentView(R.layout.community_ask);
			// context is assigned before the listeners exist, because toasts and the handler use
			// it.
			context = this;
			initResource();
			// Must run after initResource, since it sets listeners on the views found there.
			setOnClick();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initResource() {
		try {
			title  = (TextView) findViewById(R.id.k_header_tv_title);
			title.setVisibility(View.VISIBLE);
			title.setText("提问");
			ask=(TextView)findViewById(R.id.ask);
			add_one = (TextView)findViewById(R.id.add_img);
			communityTitle=(EditText)findViewById(R.id.ask_title);
			communityContent=(EditText)findViewById(R.id.ask_content);
			post_photo = (ImageView)findViewById(R.id.post_img);
			back=(ImageView)findViewById(R.id.k_header_iv_return);
			rightImg=(ImageView)findViewById(R.id.k_header_iv_confirm);
			rightImg.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setOnClick() {
		back.setOnClickListener(this);
		add_one.setOnClickListener(this);
		ask.setOnClickListener(this);
	}
	
	protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }
	
	protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
	
	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard. CommunityUtil.isShouldHideInput decides from the
		// focused view and the touch point whether the tap fell outside the input.
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (CommunityUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Other actions skip Activity.dispatchTouchEvent: the window gets them first, and
			// onTouchEvent sees them only if the window did not consume them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			switch (id) {
			case R.id.k_header_iv_return:
				finish();
				break;
			case R.id.add_img:
				HeadImageUtil.showDialog(context, "添加图片");
				break;
			case R.id.ask:
					try {
						final String titleText = communityTitle.getText().toString();
						String content = communityContent.getText().toString();
						// Checks run in a fixed order: the title must be non-empty and at most 30
						// characters, then the body must be non-empty and at most 1000. For
						// example, a 31-character title shows the title toast and sends nothing.
						if (titleText != null && !titleText.isEmpty()) {
							if(titleText.length() > 30){
								Toast.makeText(context, "您输入的标题过长，请少于30字！",
										Toast.LENGTH_SHORT).show();
								// This break leaves the whole switch, so no request is started.
								break;
							}
							
							if (content != null && !content.isEmpty()) {
								if(content.length() > 1000){
									Toast.makeText(context, "您输入的内容过多，请少于1000字！",
											Toast.LENGTH_SHORT).show();
									break;
								}
								
								// A null token is treated as not logged in. When the network check
								// fails, nothing further happens and no progress dialog appears.
								final String token = getToken();
								if (token != null) {
									// 网络是否可用
									boolean hasNetwork = getNetworkIsAvailable();
									if (hasNetwork) {
										showProgress("正在提交信息...");
										// The upload runs off the main thread. The progress dialog
										// stays open until mHander gets the result message.
										new Thread() {
											public void run() {
												String urlString = Util.getServerUrl(context)
														+ "/"
														+ context.getResources().getString(
																R.string.add_bbs_question);
												// The token is appended straight after the endpoint
												// path taken from resources.
												urlString += token == null ? ""
														: token;
												HashMap<String, String> postInfo = new HashMap<String, String>();
												postInfo.put("questionTitle",titleText);
												postInfo.put("questionContent",content);
												// Stays null when no picture was chosen, so
												// Util.addBbsQuestion gets no file path.
												String photo_path_save = null;
												if (isChangePhoto) {
														photo_path_save = Environment
														.getExternalStorageDirectory()
														+ "/talmelia"
														+ "/"
														+ HeadImageUtil.UPLOAD_IMAGE_FILE_NAME
														;
												}
												JSONObject resultInfo = null;
												// If this throws, resultInfo stays null,
												// isSuccessful judges it, and the handler shows no
												// toast for code 5040.
												try {
													resultInfo = Util.addBbsQuestion(urlString,
															postInfo, photo_path_save);
												} catch (Exception e) {
													e.printStackTrace();
												}

												Message mMsg = new Message();
												mMsg.obj = resultInfo;
												if(isSuccessful(resultInfo)){
													mMsg.what = 5039;
												}else{
													mMsg.what = 5040;
												}
												mHander.sendMessage(mMsg);

											};

										}.start();
									}
								} else {
									Toast.makeText(context, "您还没有登录呢，请先登录再回复！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "内容不能为空，请输入提问内容！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "标题不能为空，请输入标题！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	
	}
	
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 10 is the camera result read from a fixed file, 20 is a gallery pick given as a
			// content Uri, and 30 is a bitmap passed back in the "data" extra.
			switch (requestCode) {
			case 10:
				//拍照返回
				try {
					if (Util.hasSDCard4ReadAndWrite()) {
						File tempFile = new File(Environment.getExternalStorageDirectory(),HeadImageUtil.IMAGE_FILE_NAME);
						BitmapFactory.Options options = new BitmapFactory.Options();   
						// inSampleSize 2 decodes at half the width and height, so a 4000x3000
						// photo becomes a 2000x1500 bitmap, about a quarter of the memory.
						options.inSampleSize = 2;  
						Bitmap b = BitmapFactory.decodeFile(tempFile.getAbsoluteFile().toString(), options);
						
						post_photo.setImageBitmap(b);
						post_photo.setVisibility(View.VISIBLE);
						isChangePhoto = true;
						add_one.setText("修改图片");
						
						photo_path = tempFile.getAbsoluteFile().toString();
						System.out.println("photo_path:"+photo_path);
						
						// The false flag and null Uri match a file-path source. The gallery branch
						// passes true and the Uri instead.
						ImageTools.saveBefore(PostOneMsgActivity.this,photo_path,false,null);
			            
					} else {
						Toast.makeText(context,"未找到SD卡，无法使用拍照功能", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 20:
				//从相册里面取照片
				//获取返回的图片  
	            if(data!=null){
	            	try {
	            		Uri uri=data.getData();
		                if(uri!=null){
		                	//压缩图片
		                    ContentResolver cr = this.getContentResolver();
		                    try {
		                    	BitmapFactory.Options  options  = new BitmapFactory.Options();   
			                    options.inSampleSize = 2;  
			                    // The stream comes from the ContentResolver, so both file and
			                    // content Uris decode. A missing target raises
			                    // FileNotFoundException, which is only logged.
			                    Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri),null,options);
			          
			          post_photo.setImageBitmap(bitmap);
			          post_photo.setVisibility(View.VISIBLE);
			          isChangePhoto = true;
						add_one.setText("修改图片");
						
			          // For a content Uri, getPath returns the Uri's path part, which is why the
			          // Uri itself is also passed to saveBefore.
			          photo_path = uri.getPath();
			         
			          System.out.println("photo_path:"+ photo_path);
			         
			          ImageTools.saveBefore(PostOneMsgActivity.this,photo_path,true,uri);
		                    }catch (FileNotFoundException e) {  
		                        Log.e("Exception", e.getMessage(),e);  
		                    }  
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	            break;
			case 30:
				try {
					if (data != null) {
						// The preview here is rounded by HeadImageUtil.toRoundBitmap. Unlike 10
						// and 20, the button text and photo_path stay unchanged.
						Bitmap b = (Bitmap) data.getExtras().get("data");
						post_photo.setImageBitmap(HeadImageUtil.toRoundBitmap(b));
						post_photo.setVisibility(View.VISIBLE);
						isChangePhoto = true;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
