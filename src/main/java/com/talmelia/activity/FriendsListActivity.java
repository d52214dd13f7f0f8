/*
 * Shows the logged-in user's friends as a swipe-to-delete list, and also holds an inline form for
 * adding a family member: name, sex, birthday, height and weight seek bars, and a head photo.
 * init() runs on create and again on every resume. It takes the friend list from the application
 * object and sends the user to FriendsActivity when that list is null or empty; otherwise it wires
 * the adapter, swipe menu, item clicks and form listeners. Deletes and saves run on plain worker
 * threads that post result codes to mHandler, which updates the list, the application cache, the
 * database and the views on the main thread. Form listeners keep shared fields (gender, age, bmi,
 * save_height, save_weight, photo_path) that setData() and getUserInfo() read when a save is sent.
 */
package com.talmelia.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.DBManager;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * The activity is its own listener for seek bars, clicks, the date picker and the gender radio
 * group, so onClick and onProgressChanged pick their branch by view id.
 */
public class FriendsListActivity extends CommonActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener{
    
    /**
     * Friend rows with a left-swipe delete menu; init() appends one "add" footer row, which item
     * clicks tell apart by its negative id.
     */
    private SwipeMenuListView fListView;

    private ImageView btnLeftBack;
    
    /**
     * Header button whose drawable switches between the plus icon (list mode) and the confirm icon
     * (inline form mode or after a failed save).
     */
    private ImageView btnPlus;
    /**
     * Container of the inline add-member form, shown in place of the list when the activity is
     * opened with a non-empty "mainfragment" extra.
     */
    private LinearLayout layout;
    
    /**
     * Placeholder image, made visible whenever the list is hidden because it is empty or
     * unavailable.
     */
    private ImageView noData;
    
    /**
     * Message code posted by the delete thread when building or sending the request throws.
     */
    protected static final int ERROR = 31101;
    private static final String TAG = FriendsListActivity.class.getSimpleName();
    
    /**
     * Friend list taken from the application object in init(); the adapter is built from it on the
     * first non-null init() and rows are removed from it when a delete succeeds.
     */
    private List<FriendsDataBean> fList;
    private FriendsMebAdapter fAdapter;
    
    /** 保留一位小数的数字格式 */
    private NumberFormat nf = null;
    
    /**
     * Maps each request field name to a code 0–6; getUserInfo() switches on these codes to pick
     * the bean getter for that field.
     */
    private HashMap<String, Integer> fieldToUIValue = null;
    
    /**
     * Family id returned by the server after a successful save (message 2102), copied into the new
     * bean by setData().
     */
    private String mFid = "";
    
    /**
     * The delete URL parts are rebuilt inside each delete thread from string resources and the
     * current token.
     */
    private String del_friends_url = null;
    private String server_url = null;
    private String del_friends = null;
    
    /**
     * Value of the "mainfragment" extra; when non-empty, init() shows the form instead of the list
     * and a successful save returns to HomeFragmentActivity.
     */
    private String intentString;
    
    /* 亲友信息 UI start */
    private SeekBar heightSeekBar; 
    private SeekBar weightSeekBar;
    /**
     * onProgressChanged sets these to text such as "170cm"; calculateBMI() instead parses their
     * hints when no seek bar value has been recorded yet.
     */
    private TextView tv_height;
    private TextView tv_weight;
    /**
     * 性别分别对应按钮
     */
    private RadioButton btn_women;
    private RadioButton btn_man;
    private TextView et_data_birthday;
    private RadioGroup radioGroup;
    private EditText etName;
    
    /**
     * 亲友保存服务器 URL
     */
    private String userInfoSaveUrl;
    
    /**
     * After a photo is picked, its tag holds the cache file path of the image it shows.
     */
    private RoundImageView iv_user_head;
    private TextView btn_complete_habits;
    
    /**
     * Cache path of the picked head photo, sent as a file with the save request and stored in the
     * bean; stays null until handlePhoto() gets a bitmap.
     */
    private String photo_path = null;
    /* 亲友信息 UI end */
    
    /**
     * 进度对话框
     */
    protected ProgressDialog progressDlg = null;
    
    /**
     * Views are looked up before getFieldToUIItem() and init() because both, directly or through
     * later callbacks, depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_list_friends);
        
        String token = getToken();
        // The token is appended straight to the resource URL; a null token adds nothing, leaving
        // only the base URL.
        userInfoSaveUrl = getServiceUrl(R.string.add_edit_user_murl) + (token == null ? "" : token);
        
        fListView = (SwipeMenuListView)findViewById(R.id.k_family_list);
        
        btnLeftBack = (ImageView)findViewById(R.id.k_header_iv_return);
        btnPlus = (ImageView)findViewById(R.id.k_header_iv_confirm);
        layout = (LinearLayout)findViewById(R.id.k_family_add);
        
        noData = (ImageView)findViewById(R.id.no_family_meb);
        
        TextView title = (TextView) findViewById(R.id.k_header_tv_title);
        title.setText(R.string.k_left_menu_friends);
        title.setTextSize(22);
        title.setVisibility(View.VISIBLE);
        btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_plus_selector));
        
        /* 亲友信息 UI Add  */
        heightSeekBar = (SeekBar) findViewById(R.id.m_height_seekbar);    //身高 Seekbar    
        weightSeekBar = (SeekBar) findViewById(R.id.m_weight_seekbar);    //体重 Seekbar   
        tv_height = (TextView)findViewById(R.id.m_tv_height);   //身高 UI
        tv_weight = (TextView)findViewById(R.id.m_tv_weight);    //体重 UI
        btn_women = (RadioButton) findViewById(R.id.m_shake_radio_one);  // 女性
        btn_man = (RadioButton) findViewById(R.id.m_shake_radio_two);    // 男性
        et_data_birthday = (TextView) findViewById(R.id.m_et_data_birthday); //用户生日
        radioGroup = (RadioGroup) findViewById(R.id.m_radiogroup);  //性别选择器
        etName = (EditText) findViewById(R.id.m_et_name);  // 用户昵称
        btn_complete_habits = (TextView) findViewById(R.id.m_btn_complete_habits);
        iv_user_head = (RoundImageView) findViewById(R.id.m_iv_user_head); // 亲友头像
        
        // Builds the field map now, because getUserInfo() reads fieldToUIValue without a null
        // check.
        getFieldToUIItem();
        
        // Read before init(), which uses it to choose between the list and the inline form.
        intentString = getIntent().getStringExtra("mainfragment");
        
        init();
    }
    
    /**
     * Resolves the URL resource through Util with this activity as the context.
     */
    @Override
    public String getServiceUrl(int id){
        return Util.getServiceUrl(FriendsListActivity.this, id);
    }
    
    /**
     * 初始化加载用户数据列表
     */
    private void init()
    {
        // One fraction digit, minimum and maximum, so getUserInfo() sends an int bmi of 22 as
        // "22.0" under a locale that uses a dot.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        // When nobody is logged in, fList keeps its previous value, which is null on the first
        // call and leads to the add page.
        if ( TalmeliaApplication.getSharedApplication().isLogin() ) {
            fList =  TalmeliaApplication.getSharedApplication().getAllFriendsList();
        } 
        if(fList!=null) {
            noData.setVisibility(View.VISIBLE);
            fListView.setVisibility(View.GONE);
            
            // The adapter is created only once; later init() calls from onResume reuse it with the
            // list it was built from.
            if ( fAdapter == null )
            {
                fAdapter = new FriendsMebAdapter(fList);
            }
          // An empty list sends the user to FriendsActivity and finishes this screen.
          if (fList.size() == 0) {
              noData.setVisibility(View.VISIBLE);
              fListView.setVisibility(View.GONE);
              jumpToAddFriendActivity("mainfragment");//没人显示亲友添加页面
          } else {
                noData.setVisibility(View.GONE);
                fListView.setVisibility(View.VISIBLE);
                // Inline form mode: confirm icon on the header, form visible, list and placeholder
                // hidden.
                if(intentString !=null && intentString.length()>0)
                {
                    btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_img_common_confirm));
                    fListView.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
                // Click handlers are attached only on this non-empty path; the empty and null
                // paths leave the screen at once.
                btnLeftBack.setOnClickListener(this);
                btnPlus.setOnClickListener(this);
                layout.setOnClickListener(this);
                // init() runs on every resume, so this check stops a second "add" footer from
                // being appended.
                if (fListView.getFooterViewsCount() <= 0)
                {
                    View footerView = View.inflate(this, R.layout.k_friends_activity_item_add, null);
                    fListView.addFooterView(footerView);
                }
                // The footer is added before setAdapter, which older Android versions require for
                // footer views.
                fListView.setAdapter(fAdapter);
                // Every row gets one red delete item 77dp wide, which arrives as index 0 in the
                // menu click callback.
                SwipeMenuCreator creator = new SwipeMenuCreator() {

                    @Override
                    public void create(SwipeMenu menu) {
                   
                        // create "delete" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                        // set item width
                        deleteItem.setWidth(dp2px(77));//按钮宽
                        // set a icon
                        deleteItem.setIcon(R.drawable.btn_delete_friend_selector);
                        deleteItem.setTitle("删除");
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }
                };
                
                // set creator
                fListView.setMenuCreator(creator);
    
                // Index 0 is the only menu item, so this opens a confirm dialog and, on confirm,
                // deletes the friend at the swiped position on a worker thread.
                fListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
    
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        switch (index) {
                        case 0:
                            
                            // The dialog is attached to the parent activity when this one is
                            // embedded in another, otherwise to this activity.
                            AlertDialog dialog = new AlertDialog.Builder(getParent()!= null?getParent():FriendsListActivity.this)
                                                .setTitle("删除亲友").setIcon(R.drawable.kk_friends_delete)
                                                .setMessage("您确定要删除此亲友吗！")
                                                .setPositiveButton("确认",new DialogInterface.OnClickListener(){
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        // The non-cancelable progress dialog stays up until
                                                        // mHandler receives 2104, 2105 or ERROR.
                                                        showProgress("正在删除");
                                                        thread(position);
                                                        dialog.dismiss();
                                                    }
                                                    
                                                    // Sends the delete request off the main thread and
                                                    // posts 2104 carrying the position on success,
                                                    // otherwise 2105.
                                                    public void thread(final int position){
                                                        new Thread(){
                                                            public void run(){
                                                                JSONObject resultInfo = null;
                                                                try {
                                                                    String token = getToken();
                                                                    // The server address is put into the delete URL
                                                                    // pattern, then the token and "&id=" plus the
                                                                    // friend's id are appended, e.g. pattern result +
                                                                    // token + "&id=42".
                                                                    server_url = getResources().getString(R.string.server_url);
                                                                    del_friends_url = String.format(getResources().getString(
                                                                            R.string.delete_friends_url_v2),server_url);
                                                                    FriendsDataBean bean2del = fList.get(position);
                                                                    // A missing bean or id returns before any request is
                                                                    // made or any message posted.
                                                                    if ( bean2del== null || bean2del.getComonUserId() == null) {
                                                                        return;
                                                                    }
                                                                    
                                                                    del_friends = del_friends_url+(token == null ? "" : token)+"&id="+bean2del.getComonUserId();
                                                                    resultInfo = Util.deleteContent(del_friends);
                                                                    ComonLog.d(TAG, "执行删除命令:" + del_friends_url + "&id=" + bean2del.getComonUserId());
                                                                } catch (Exception e) {
                                                                    // resultInfo stays null after an exception, so the
                                                                    // code below also posts 2105; both codes only close
                                                                    // the dialog, and closeProgressDialog() does nothing
                                                                    // once it is already closed.
                                                                    mHandler.sendEmptyMessage(ERROR);
                                                                    e.printStackTrace();
                                                                }
                                                                /*
                                                                 * 删除成功
                                                                 */
                                                                Message mMsg = Message.obtain();
                                                                // The swiped position goes back in obj so the
                                                                // handler removes that exact row.
                                                                if ( CommonActivity.isSuccessful(resultInfo) ) {
                                                                    mMsg.what = 2104;
                                                                    
                                                                    mMsg.obj = position;
                                                                } else {
                                                                    mMsg.what = 2105;
                                                                }
                                                                mHandler.sendMessage(mMsg);
                                                            }
                                                        }.start();
                                                    }
                                                    
                                                }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                                                    public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                            }).create();
                                            dialog.show();
                            break;
                        }
                    }
                });
                
                
                // A ListView footer reports id -1, so a negative id means the "add" row; any other
                // id comes from getItemId(), the friend's numeric id.
                fListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                            if(id<0)
                            {
                                AnalyticsFactory.getAnalyser().onEvent(FriendsListActivity.this,KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.RelativesAdd));
                                jumpToAddFriendActivity("friendsListActivity");
                            } else {
                                Intent intent = new Intent(FriendsListActivity.this, HealthDataChartActivity.class);
                                // The extra is stored as a long because the list passes item ids
                                // as long.
                                intent.putExtra("userId", id);
                                
                                startActivity(intent);
                                // Finishing here means Back from the chart does not return to this
                                // list.
                                finish();
                            }
                    }
                });
                
             /* 亲友信息  Add start****/
                heightSeekBar.setOnSeekBarChangeListener(this);   // 身高
                // Form listeners, all handled by this activity's own callback methods.
                weightSeekBar.setOnSeekBarChangeListener(this);   //体重
                et_data_birthday.setOnClickListener(this); // 用户出生年月日
                radioGroup.setOnCheckedChangeListener(this); //选择性别
                iv_user_head.setOnClickListener(this);  // 用户头像
                btn_complete_habits.setOnClickListener(this);  // 完善信息提示
                /*亲友信息  Add end***/
            }
        } else  {
            noData.setVisibility(View.VISIBLE);
            fListView.setVisibility(View.GONE);
            jumpToAddFriendActivity("mainfragment");//没人显示亲友添加页面
        }
    }
    

    /**
     * 亲友添加页面
     */
    private void jumpToAddFriendActivity(String fromPage) {
            // Tells FriendsActivity which page opened it, using "friendsListActivity" for a null
            // or empty name, then finishes this activity.
            Intent intent = new Intent(this, FriendsActivity.class);
            if ( fromPage!= null && !fromPage.isEmpty() ) {
                intent.putExtra("from_page", fromPage);
            }else {
                intent.putExtra("from_page", "friendsListActivity");
            }
            startActivity(intent);
            finish();
    }
    
    /**
     * 处理返回的图片
     * @param data 返回的intent 数据
     */
    private void handlePhoto( Intent data ) {
        // Reads the bitmap in the "data" extra, saves it to a cache file, and shows a compressed
        // copy (factor 2), or the full bitmap when compression returns null; photo_path is set
        // only when a bitmap came back.
        if ( data != null ) {
            Bundle extras = data.getExtras();
            ComonLog.d("extras is null?", (extras==null)+"");
            if ( extras != null ) {
                //取出返回的图片并保存到缓存
                Bitmap image = extras.getParcelable("data");
                String imageFilepath = Util.saveBitmapToCacheByStream(image,Util.getPhotoFileName());
                ComonLog.d("imageFilepath is null?", imageFilepath == null ? "imageFilepath is null" : ("imageFilepath=" + imageFilepath) );
                if ( image != null ) {  // 压缩图片
                    Bitmap thumbImg = Util.getCompressBitmap(imageFilepath, 2);
                    if ( thumbImg != null ) {
                        setUserHeadIcon(thumbImg,imageFilepath);
                    } else {
                        setUserHeadIcon(image,imageFilepath);
                    }
                    photo_path =  imageFilepath;
                }
            }
        }
    }
    
    /**
     * dp 转为 像素
     */
    @Override
    public int dipToPx(int dip) {
        // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 77dp at density 2.75
        // gives 211.75 + 0.5 = 212.25, so 212.
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        ComonLog.d("CommonActivity", "density=" + dm2.density);
        return (int) (dip * dm2.density + 0.5f);
    }
    
    /**
     * 设置用户头像
     * @param bmp 图片
     */
    private void setUserHeadIcon( Bitmap bmp, String file ) {
        // A null bitmap leaves the current head image untouched; the tag records the file path,
        // which is null for images that arrive through message 5021.
        if ( bmp != null ) {
            iv_user_head.setImageBitmap(bmp);
            iv_user_head.setTag(file);
            iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY); 
        }
    }
    
    @Override
    protected void onResume()
    {
        // Re-running init() on each resume re-reads the application's list, so an emptied list
        // redirects to the add page again.
        super.onResume();
        init();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }
    
    private void saveUserInfo() {
        // Checks run in order: non-empty name, network, then no family member with this name in
        // the local database; only then is the progress dialog shown and the request sent.
        if ( etName.getText().toString().length() > 0 ) {
            if ( !NetUtils.isConnect(FriendsListActivity.this) ) { //断网
                Toast.makeText(FriendsListActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
            } else {
                DBManager db = new DBManager(FriendsListActivity.this);
                // A count above zero from the database means a member with this name already
                // exists.
                if (db.getFamilyByName(etName.getText().toString())>0) {
                    Toast.makeText(FriendsListActivity.this, "该家庭成员已存在", Toast.LENGTH_SHORT).show();
                } else {
                    showProgress(getResources().getString(R.string.saving_msg));
                    sendUserInfo(); //发送用户信息
                }
            }
        } else {
            Toast.makeText(FriendsListActivity.this, "请输入家庭成员名称", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 关闭滚动圆圈
     */
    @Override
    public void closeProgressDialog() {
        // Resetting to null makes later calls do nothing until showProgress() creates a new
        // dialog.
        if( progressDlg!=null ) {
            progressDlg.dismiss();   //关闭对话框
            progressDlg = null;
        }
    }
    
    /**
     * 滚动圆圈
     */
    @Override
    public void showProgress(String msg ) {
        // Closing first keeps at most one dialog open; it cannot be cancelled, so it stays until a
        // handler message closes it.
        closeProgressDialog();
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(msg);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }
    
    /**
     * 发送亲友修改信息
     */
    private HashMap<String, String> registerInfo = null;
    /**
     * Builds the request map and posts the server reply on a worker thread; obj always carries the
     * reply, and what is 2102 on success or 2103 otherwise.
     */
    private void sendUserInfo() {
        new Thread() {
            public void run() {
                registerInfo = getUserInfo();
                ComonLog.d("userInfoSaveUrl", getServiceUrl(R.string.add_edit_user_murl));
                JSONObject resultInfo = Util.modifyUser(userInfoSaveUrl,registerInfo,photo_path);
                Message mMsg = Message.obtain();
                mMsg.obj = resultInfo;
                if ( isSuccessful(resultInfo) ) {// 更新成功
                    mMsg.what = 2102;
                } else {  // 更新失败
                    mMsg.what = 2103;
                }
                mHandler.sendMessage(mMsg);
            }
        }.start();
    }
    
    /**
     * Built once and reused; the codes must match the branches in getUserInfo().
     */
    private HashMap<String, Integer> getFieldToUIItem() {
        if ( fieldToUIValue == null ) {
            fieldToUIValue = new HashMap<String, Integer>();
            fieldToUIValue.put("id", 0); //id -->0
            fieldToUIValue.put("userId", 1); //userId -->1
            fieldToUIValue.put("familyName", 2); //familyName --> 2
            fieldToUIValue.put("height", 3); //height --> 3
            fieldToUIValue.put("weight", 4);//weight-->4
            fieldToUIValue.put("birthday",5); //birthday -->5
            fieldToUIValue.put("createDate", 6); //createDate-->6
        }
        return fieldToUIValue;
    }
    
    /**
     * Starts SyncFriendsMebService with the token when the network is up, the token is non-empty,
     * and no service with the checked class name is running.
     */
    protected void save() {
        String token = getToken();
        List<FriendsDataBean> list = TalmeliaApplication.getSharedApplication().getAllFriendsList();
        if ( list != null && list.size() == 0 ) {
            if ( token != null && token.length() > 0 && Constants.INIT_DATA_LOAD_STATUS == 0 ) { 
            }
        }
        if ( NetUtils.isConnect(this) && token != null && token.length() > 0 && !NetUtils.isServiceRunning(this, "com.talmelia.services.SyncFamilyMebService")) {
            Intent i = new Intent(FriendsListActivity.this, SyncFriendsMebService.class);
            i.putExtra("token", token);
            startService(i);
        }
    }
    
    /**
     * 设置用户数据
     */
    private FamilyDataBean setData()
    {
        // Builds a FamilyDataBean from the form and shared fields; mFid, gender, age and
        // photo_path come from earlier callbacks.
        FamilyDataBean bean = new FamilyDataBean();
        bean.setFid(mFid);
        bean.setUserId(String.valueOf(TalmeliaApplication.getSharedApplication().getLoginInfo()._id));
        bean.setFamilyName(etName.getText().toString());
        bean.setBirthday(et_data_birthday.getText().toString());
        // calculateBMI() also updates the bmi field, so the later setBmi(String.valueOf(bmi))
        // writes the same value.
        bean.setBmi(String.valueOf(calculateBMI()));
        // gender is 0 until the radio group reports a change, so an untouched form counts as a
        // woman.
        bean.setSex(gender);//通过对应的按键点击触发自动计算，
        
        Date myDate = new Date();
        String src_pattern = "yyyy-MM-dd";
        
        // createDate is today's date in "yyyy-MM-dd".
        SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
        String date = src_format.format(myDate).toString() ;
        bean.setCreateDate(date);
        // Height and weight are the seek bar values in cm and kg, already raised to the 40 and 30
        // minimums by onProgressChanged.
        bean.setHeight(String.valueOf(heightSeekBar.getProgress()));//身高
        bean.setWeight(String.valueOf(weightSeekBar.getProgress()));//体重
        
        bean.setHeadImg(photo_path);
        bean.setBmi(String.valueOf(bmi));
        bean.setAge(age);
        
        return bean;
    }
    
    /**
     * 设置UI 数据
     */
    private void setUIData()
    {
        // Adds the new member to the application's family list and the local database, refreshes
        // the adapter, and, outside inline form mode, shows the list or placeholder by fList's
        // size.
        FamilyDataBean bean = setData();
        if ( bean != null )
        {
            TalmeliaApplication.getSharedApplication().addAFamilyUser(bean);
            DBManager db = new DBManager(FriendsListActivity.this);
            db.insertDBUserList(bean);
            if ( fAdapter != null ) {
                fAdapter.notifyDataSetChanged();  //更新数据
            }
            btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_plus_selector));
            if(intentString == null || intentString.length()<=0)
            {
                if(fList!=null && fList.size()==0)
                {
                    noData.setVisibility(View.VISIBLE);
                    fListView.setVisibility(View.GONE);
                } else {
                    fListView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Delegates the reply check to Util.
     */
    public static boolean isSuccessful(JSONObject resultInfo) {
        return Util.isSuccessful(resultInfo);
    }
    
    /**
     * 获取户用用户信息
     */
    private HashMap<String, String> getUserInfo()
    {
        // For each entry in fieldToUIValue, its code selects the matching bean getter; gender,
        // token and bmi are added after the loop.
        HashMap<String, String> userInfo = new HashMap<String, String>();
        Set<String> fields = fieldToUIValue.keySet();
        FamilyDataBean bean = setData();
        for (String field : fields) {
            int resid = fieldToUIValue.get(field);
            if ( resid == 0 ) {
                userInfo.put("id", bean.getFid());
            } else if ( resid == 1 ) {
                userInfo.put("userId", bean.getUserId());
            } else if ( resid == 2 ) {
                userInfo.put("familyName", bean.getFamilyName());
            } else if ( resid == 3 ) {
                userInfo.put("height", bean.getHeight());
            } else if ( resid == 4 ) {
                userInfo.put("weight", bean.getWeight());
            } else if ( resid == 5 ) {
                userInfo.put("birthday", bean.getBirthday());
            } else if ( resid == 6 ) {
                userInfo.put("createDate", bean.getCreateDate());
            }
        }
        // Gender comes straight from the women button: "0" when checked, otherwise "1", matching
        // the codes onCheckedChanged stores.
        if (btn_women.isChecked())
        {
             userInfo.put("gender", "0");   
         } else {
             userInfo.put("gender", "1");     
         }
        userInfo.put("token", getToken());
        try
        {
            // An int bmi of 22 is sent as "22.0"; if formatting throws, the trace is printed and
            // no bmi key is sent.
            userInfo.put("bmi", nf.format(bmi));  // BMI
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return userInfo;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        
        int id = v.getId();
        
        // Back opens HomeFragmentActivity explicitly and finishes this screen.
        if ( id == R.id.k_header_iv_return ) {// 返回
            Intent intent = new Intent(FriendsListActivity.this, HomeFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if ( id == R.id.k_header_iv_confirm ) {// 添加
            AnalyticsFactory.getAnalyser().onEvent(this,KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.RelativesAdd));
            jumpToAddFriendActivity("friendsListActivity");
            
        } else if ( id == R.id.m_et_data_birthday ) {// 生日选择 
            // The picker starts at the date already in the birthday field; empty or unparsable
            // text leaves myDate at today.
            Calendar d = Calendar.getInstance();  
            Date myDate = new Date();
            if ( et_data_birthday != null && et_data_birthday.getText()!= null ) {
                String src_pattern = "yyyy-MM-dd";
                SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
                try {
                    myDate = src_format.parse(et_data_birthday.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            d.setTime(myDate);
            
            int year = d.get(Calendar.YEAR);  
            int month = d.get(Calendar.MONTH);  
            int day = d.get(Calendar.DAY_OF_MONTH);
            // DatePickerDialog takes a 0-based month, the same as Calendar.MONTH.
            DatePickerDialog dlg = new DatePickerDialog(this,this,year,month,day);  
            dlg.show();
            
        } else if ( id == R.id.m_iv_user_head ) {//启动提取头像的对话框
            Intent intent = new Intent(this, PhotoTakingDialog.class);
            intent.putExtra("needCrop", true); 
            // The request code is matched again in onActivityResult() to route the result to
            // handlePhoto().
            startActivityForResult(intent, 0x62b);
            
        } else if ( id == R.id.m_btn_complete_habits ) {// 启动 完善基本信息
            Intent intent = new Intent(this, CompleteDatumActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 女 int gender 0 ；男 int gender 1
     */
    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        // Reads the group's checked id instead of the argument; the women button stores 0, the men
        // button 1, and any other id keeps the current gender.
        switch (arg0.getCheckedRadioButtonId())
        {
        case R.id.m_shake_radio_one:
            String selectOneText = btn_women.getText().toString();
            gender = 0;
            break;

        case R.id.m_shake_radio_two:
            String selectTwoText = btn_man.getText().toString();
            gender = 1;
            break;

        default:
            break;
        }
    }
    
    /**
     * Last computed age; calculateAge() changes it only for 10-character "yyyy-MM-dd" text,
     * otherwise it returns the previous value, 0 at first.
     */
    private int age;
    private int calculateAge() {
        String t_birthday = ""+ et_data_birthday.getText();
        if ( t_birthday != null && t_birthday.length() == 10 ) {
            // Fixed substring positions assume "yyyy-MM-dd": year at 0–4, month at 5–7, day at
            // 8–10.
            int year = Integer.valueOf(t_birthday.substring(0,4));
            int monthOfYear = Integer.valueOf(t_birthday.substring(5,7));
            int dayOfMonth = Integer.valueOf(t_birthday.substring(8,10));
            Calendar d = Calendar.getInstance(Locale.CHINA);  
            Date myDate = new Date();
            d.setTime(myDate);
            int t_year = d.get(Calendar.YEAR);  
            // Calendar.MONTH 从 0 开始，生日字符串中的月份从 1 开始
            int t_month = d.get(Calendar.MONTH) + 1;  
            int t_day = d.get(Calendar.DAY_OF_MONTH);
            
            // The birthday counts only once today reaches its month and day; born in month 8 on
            // day 15 with today in month 8 on day 14 gives the year difference minus one.
            if ( t_month > monthOfYear || ( t_month == monthOfYear && t_day >= dayOfMonth ) ) {
                age = t_year - year;
            } else {
                age = t_year - year - 1;
            }
        }
        return age;
    }
    
    /**
     * 更改出生日期返回
     */
    @Override
    public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
        // arg1 is the year, arg2 the 0-based month and arg3 the day; the date is written back as
        // "yyyy-MM-dd" and the age recomputed from that text.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, arg1);
        c.set(Calendar.MONTH, arg2);
        c.set(Calendar.DAY_OF_MONTH, arg3);
        
        String target_pattern = "yyyy-MM-dd";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        et_data_birthday.setText(target_format.format(c.getTime()));
        age = calculateAge();
    }
    
    /**
     * BMI 信息
     */
    private int bmi;
    /**
     * Last seek bar values in cm and kg, 0 until a bar first moves.
     */
    private int save_height;
    private int save_weight;
    /**
     * BMI is weight divided by height in metres squared, truncated: 65kg at 170cm gives 65 / 2.89
     * = 22.49, so 22. Without seek values it parses the hints by dropping their last two
     * characters, e.g. "170cm" becomes 170; if neither source applies, bmi is left unchanged.
     */
    private int calculateBMI() {
        if ( save_height > 0 && save_weight > 0 ) {
            bmi = (int)(save_weight *1.0/(Math.pow(save_height/100.0, 2)));
        } else if ( tv_height!= null && tv_weight != null ) {
            if ( tv_height.getHint() != null && tv_weight.getHint() !=null && tv_height.getHint().length() > 2 && tv_weight.getHint().length() > 2 ) {
                // A hint whose text before the unit is not a whole number makes Integer.valueOf
                // throw NumberFormatException.
                save_height = Integer.valueOf(""+tv_height.getHint().subSequence(0, tv_height.getHint().length()-2));
                save_weight = Integer.valueOf(""+tv_weight.getHint().subSequence(0, tv_weight.getHint().length()-2));
                bmi = (int)(save_weight *1.0/(Math.pow(save_height/100.0, 2)));
            }
        }
        return bmi;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mIntent)
    {
        // A null result intent, as from a cancelled pick, is ignored.
        super.onActivityResult(requestCode, resultCode, mIntent);
        if ( mIntent != null ) {
            if ( requestCode == 0x62b) {//从图库获取图像
                ComonLog.d("handleActivityResult", "handlePhoto");
                handlePhoto(mIntent); //处理返回的图片
            }
        }
    }
    /**
     * 0 for women and 1 for men, set by onCheckedChanged() and read by setData().
     */
    private int gender;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
        switch (seekBar.getId())
        {
        case R.id.m_height_seekbar: // 身高
            if (progress < 40){ 
                progress = 40; 
                seekBar.setProgress(progress); 
                Toast.makeText(this, "身高最小值为40cm,请选择大于40cm的值", Toast.LENGTH_LONG).show();
            }
            tv_height.setText(progress+"cm");
            save_height = progress;
            calculateBMI();
            break;

        case R.id.m_weight_seekbar:// 体重
            if (progress < 30){ 
                progress = 30; 
                seekBar.setProgress(progress); 
                Toast.makeText(this, "体重最小值为30kg,请选择大于30kg的值", Toast.LENGTH_LONG).show();
            }
            tv_weight.setText(progress+"kg");
            save_weight = progress;
            calculateBMI();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics resume call in onResume().
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
    
    /** 处理Handler消息 */
    private Handler mHandler = new Handler() {
        // Created on the main thread, so handleMessage() runs there and may touch views; each
        // message first closes any progress dialog.
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            if (msg.what == 2102) { //用户保存信息更改成功
                Toast.makeText(FriendsListActivity.this, "添加家庭成员成功", Toast.LENGTH_SHORT).show();
                JSONObject resultInfo = (JSONObject)msg.obj;
                // mFid must be set before setUIData(), which builds the bean through setData() and
                // stores this id in it.
                mFid = Util.getString(resultInfo, "familyId");
                ComonLog.print("logStr"+mFid);
                setUIData();
                
                // In inline form mode a successful save returns to the home page with a refresh
                // flag; otherwise the form is hidden and the list shown.
                if(intentString !=null && intentString.length()>0)
                {
                    Intent i = new Intent(FriendsListActivity.this, HomeFragmentActivity.class);
                    i.putExtra("refresh_mainpage",true);
                    startActivity(i);
                    finish();
                }else {
                    layout.setVisibility(View.GONE);
                    fListView.setVisibility(View.VISIBLE);
                }
                btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_plus_selector));
                
            } else if (msg.what == 2103) { //用户保存信息更改 失败
                Toast.makeText(FriendsListActivity.this, "添加家庭成员失败" , Toast.LENGTH_SHORT).show(); 
                // After a failed save the confirm icon is restored so the form can be submitted
                // again.
                btnPlus.setImageDrawable(getResources().getDrawable(R.drawable.k_img_common_confirm));
            } else if ( msg.what == 2104) {//用户删除成功
                // Removes the row at the position the delete thread sent back, refreshes the
                // adapter and stores the updated list in the application.
                int position = (Integer) msg.obj;
                fList.remove(position);
                fAdapter.notifyDataSetChanged();
                TalmeliaApplication.getSharedApplication().setAllFriendsList(fList);//保存到缓存中
                ComonLog.d(TAG, "列表:"+fList);
                ComonLog.d(TAG, "适配器:"+fAdapter.friendsList);
                ComonLog.d(TAG, "适配器:"+fAdapter.getCount());
                closeProgressDialog();  //关闭滚动对话框
            } else if (msg.what == 2105) {//用户删除失败
                closeProgressDialog();  //关闭滚动对话框
                ComonLog.d(TAG, "fail to delete health record");
            } else if ( msg.what == 5009 ) {
                Toast.makeText(FriendsListActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
                // The new password is written both to the in-memory login user and to shared
                // preferences.
                String newPassword = (String) msg.obj;
                LoginUser loginUser = TalmeliaApplication.getSharedApplication().getLoginInfo();
                loginUser.user_password = newPassword;
                SharedPreferencesUtil.saveLoginUser(FriendsListActivity.this, loginUser);
            } else if ( msg.what == 5010 ) {  
                JSONObject obj = (JSONObject)msg.obj;
            } else if ( msg.what == 5021 ) {//修改用户头像
                Bitmap headBitmap = (Bitmap) msg.obj;
                // A head bitmap received this way has no file path, so the tag is set to null.
                setUserHeadIcon(headBitmap,null);
            } else if ( msg.what == 5022 ) {// 头像获取失败
                Toast.makeText(FriendsListActivity.this, "获取头像失败", Toast.LENGTH_SHORT).show();
            }  else if (msg.what == ERROR) {//错误信息
                closeProgressDialog();
            }
        }
    };
    
    /**
     * Caches one row's views in the row's tag so getView() skips findViewById on recycled rows.
     */
    final class ViewHolder{
        public TextView mTextView;
        public RoundImageView mImageView;
        
        public ImageView friends_edit; //修改弹出窗口
        public TextView mCreateText;
    }
    
    /**
     * Loads a head image off the main thread and binds it only if the target row still shows the
     * same position.
     */
    class DownLoadTask extends AsyncTask<Void, Void, Bitmap>
    {
        private int position = 0;
        private ViewHolder vh;
        private String url = null;
        
        public DownLoadTask(String url, ViewHolder vh, int position)
        {
            super();
            this.position = position;
            this.vh = vh;
            this.url = url;
        };
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The default head picture shows as background while the download runs.
            vh.mImageView.setBackgroundResource(R.drawable.k_btn_default_head_pic);
        }
        
        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            // getView() stores the row position as an Integer tag; a recycled row now showing
            // another position keeps its image.
            if ( ((Integer) vh.mImageView.getTag()).intValue() == position )
            {
                vh.mImageView.setImageBitmap(result);
                if ( fList != null && fList.size()>0 ) {
                    fList.get(position).setHeadImgCache(result);
                }
            }

        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            // The cached bitmap is tried first, the network only when the cache returns null.
            Bitmap b = Util.getCachedBitmapOfURL(url, 0);
            if ( b == null ) {
                b = Util.fetchImage(url,0,true);
            }
            return b;
        }
    }
    
    /**
     * Feeds rows from a list kept by reference; a null list becomes an empty ArrayList so
     * getCount() returns 0.
     */
    private class FriendsMebAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<FriendsDataBean> friendsList;
        @SuppressWarnings("unused")
        private Context fContext;
        
        public FriendsMebAdapter(List<FriendsDataBean> list)
        {
            if ( list == null ) {
                friendsList = new ArrayList<FriendsDataBean>();
            } else {
                friendsList = list;
            }
            
        }
        
        @Override
        public int getCount()
        {
            return friendsList.size();
        }

        @Override
        public FriendsDataBean getItem(int arg0)
        {
            return friendsList.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            // The friend's id string is parsed to long; a null or non-numeric id throws
            // NumberFormatException, and item clicks rely on this value.
            return Long.parseLong(friendsList.get(arg0).getComonUserId());
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2)
        {
            ViewHolder holder;
            FriendsDataBean bean = getItem(arg0);
            ComonLog.d(TAG, "friends序号:" + arg0 + ",ID:" + bean.getComonUserId() + "名称:" + bean.getNickname());
            ComonLog.d(TAG, "friends数量:" + fList.size());
            // New row views get a holder and an edit listener once; the listener reads the
            // position from the button's tag at click time, so recycled rows open the right
            // friend.
            if ( arg1 == null )
            {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(FriendsListActivity.this).inflate(R.layout.k_friends_activity_item, null);
                holder.mTextView = (TextView) arg1.findViewById(R.id.friendsname);
                holder.mImageView = (RoundImageView) arg1.findViewById(R.id.friends_headimg);
                holder.friends_edit = (ImageView)arg1.findViewById(R.id.friends_edit);
                holder.friends_edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(FriendsListActivity.this,FriendsEditActivity.class);
                        // The tag holds the position set on each bind, so this is the bean
                        // currently shown in the row.
                        FriendsDataBean item = getItem((Integer) v.getTag());
                        intent.putExtra("FriendsDataBean",item);
                        startActivity(intent);
                        finish();
                    }
                });
                arg1.setTag(holder);
            } else
            {
                holder = (ViewHolder) arg1.getTag();
            }
            // 用户信息
            if (bean.getNickname()!= null && !bean.getNickname().isEmpty()) {
                holder.mTextView.setText(bean.getNickname());
            } else if ( bean.getName() != null && !bean.getName().isEmpty() ) {
                holder.mTextView.setText(bean.getName());
            } else {
                holder.mTextView.setText("亲友");
            }
            // Tags are refreshed on every bind so recycled views carry their current position.
            holder.mImageView.setTag(arg0);
            holder.friends_edit.setTag(arg0);
            // A null head image shows the default picture; otherwise Util's loader loads it, with
            // the same picture as placeholder.
            if ( bean.getHeadImg() == null ) {
                holder.mImageView.setImageResource(R.drawable.k_btn_default_head_pic);
            } else {
                Util.getImageLoader(bean.getHeadImg(),holder.mImageView, R.drawable.k_btn_default_head_pic);
            }
            return arg1;
        }
    }
    
    /**
     * Uses the platform conversion and truncates without rounding, e.g. 77dp at density 3 gives
     * 231px.
     */
    private int dp2px(int dp) {  
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());  
    }
    
}
