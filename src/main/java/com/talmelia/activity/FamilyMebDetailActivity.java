/*
 * Shows and edits one FamilyDataBean, either the parcelable passed under "familydetail" or a blank
 * bean. Seek bars, a gender radio group, a date picker and a photo picker feed shared fields
 * (save_height, save_weight, bmi, gender, age, photo_path) that the listeners keep current. The
 * confirm button runs saveUserInfo, which checks the name and network and then calls sendUserInfo.
 * sendUserInfo posts the form built by getUserInfo on a worker thread, and mHandler receives the
 * outcome on the UI thread. On success, updateMebData writes the values into the bean, into the
 * application's shared list entry at position, and into the database, then redraws.
 */
package com.talmelia.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, both seek bars, the birthday DatePickerDialog and
 * the gender RadioGroup, so every input event lands in a method of this class.
 */
public class FamilyMebDetailActivity extends CommonActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Configured in onCreate to always print exactly one fraction digit, so an integer bmi of 22
     * is sent as "22.0" (decimal separator per default locale).
     */
    private NumberFormat nf = null;
    private TextView et_data_birthday;
    /**
     * gender is 0 or 1 and is set only by onCheckedChanged; age comes from calculateAge; bmi is
     * the truncated integer result of calculateBMI.
     */
    private int gender, age, bmi;
    private TextView tv_height, tv_weight, tv_bmi;

    private ImageView mBack, mModifyBtn;
    private TextView mHealthScroe, mMebInfoName,
            mMebInfoAge, mMebInfoWeight, mMebInfoHeight, mMebInfoSex;
    private RoundImageView mMebInfoImg;
    private ImageView iv_user_head, mRef;


    /**
     * 普通信息展示布局
     */
    private RelativeLayout relOne;
    /**
     * 编辑信息布局
     */
    private RelativeLayout relTwo;
    private SeekBar heightSeekBar, weightSeekBar;
    private RadioButton btn_women, btn_man;
    private TextView btn_complete_habits;
    private EditText etName;
    /**
     * Index of this record in the application's shared family list; updateMebData writes into the
     * element at this index.
     */
    private int position;
    private FamilyDataBean mMebBean;

    /**
     * Maps each server field name to a small code that getUserInfo switches on to pick the value
     * source; built by getFieldToUIItem.
     */
    private HashMap<String, Integer> fieldToUIValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_familymebdetail_activity);
        mHealthScroe = (TextView) findViewById(R.id.mebinfo_scroe);
        mModifyBtn = (ImageView) findViewById(R.id.mebinfo_modify);
        mMebInfoImg = (RoundImageView) findViewById(R.id.mebinfo_img);
        mMebInfoName = (TextView) findViewById(R.id.mebinfo_name);
        mMebInfoAge = (TextView) findViewById(R.id.mebinfo_age);
        mMebInfoWeight = (TextView) findViewById(R.id.mebinfo_weight);
        mMebInfoHeight = (TextView) findViewById(R.id.mebinfo_height);
        mMebInfoSex = (TextView) findViewById(R.id.mebinfo_sex);
        mRef = (ImageView) findViewById(R.id.k_header_iv_confirm);
        TextView title = (TextView) findViewById(R.id.k_header_tv_title);
        relOne = (RelativeLayout) findViewById(R.id.layout_one);
        relTwo = (RelativeLayout) findViewById(R.id.layout_two);
        mBack = (ImageView) findViewById(R.id.k_header_iv_return);

        btn_women = (RadioButton) findViewById(R.id.m_shake_radio_one);
        btn_man = (RadioButton) findViewById(R.id.m_shake_radio_two);
        title.setText("成员信息");
        title.setVisibility(View.VISIBLE);
        title.setTextSize(22);
        Intent intent = getIntent();
        // Extras are expected to carry "position" and "fromMeb"; when fromMeb is false, an empty
        // FamilyDataBean is edited instead of a passed one.
        Bundle bundle = intent.getExtras();

        position = bundle.getInt("position");
        ComonLog.print("position......."+position);
        if (bundle.getBoolean("fromMeb")) {
            mMebBean = bundle.getParcelable("familydetail");
        } else {
            mMebBean = new FamilyDataBean();
        }

        mRef.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mModifyBtn.setOnClickListener(this);

        // Fixed one-digit formatting for the bmi value placed in the upload form.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);

        heightSeekBar = (SeekBar) findViewById(R.id.mk_height_seekbar);
        weightSeekBar = (SeekBar) findViewById(R.id.mk_weight_seekbar);
        tv_height = (TextView) findViewById(R.id.mk_tv_height);
        tv_weight = (TextView) findViewById(R.id.mk_tv_weight);
        btn_women = (RadioButton) findViewById(R.id.mk_shake_radio_one);
        btn_man = (RadioButton) findViewById(R.id.mk_shake_radio_two);

        et_data_birthday = (TextView) findViewById(R.id.mk_et_data_birthday);
        // m_iv_user_head and radioGroup are fields declared further down, next to mHandler.
        m_iv_user_head = (RoundImageView) findViewById(R.id.mk_iv_user_head);
        radioGroup = (RadioGroup) findViewById(R.id.mk_radiogroup);
        etName = (EditText) findViewById(R.id.mk_et_name);

        // Must run before any save, because getUserInfo reads fieldToUIValue directly instead of
        // through this lazy getter.
        getFieldToUIItem();

        // The save endpoint is the configured service URL with the token appended, or with nothing
        // appended when there is no token.
        String token = getToken();
        userInfoSaveUrl = getServiceUrl(R.string.save_edit_user_murl)
                + (token == null ? "" : token);

        m_iv_user_head.setOnClickListener(this);
        et_data_birthday.setOnClickListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
        weightSeekBar.setOnSeekBarChangeListener(this);

        radioGroup.setOnCheckedChangeListener(this);

        // Called after the listeners are registered, so setProgress fires onProgressChanged
        // (labels, save_height/save_weight, bmi) and setChecked fires onCheckedChanged (gender)
        // from the bean's values.
        setUIData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    /**
     * Fills the edit widgets from mMebBean; nothing is filled when checkLogin fails, which only
     * shows a toast.
     */
    private void setUIData() {
        if (checkLogin()) {
            // Progress is set only for positive values, so a missing or zero height or weight
            // leaves the seek bar at its layout default.
            if (mMebBean.getHeight() != null && Integer.valueOf(mMebBean.getHeight()) > 0) {
                heightSeekBar.setProgress(Integer.valueOf(mMebBean.getHeight()));
            }
            if (mMebBean.getWeight() != null && Integer.valueOf(mMebBean.getWeight()) > 0) {
                weightSeekBar.setProgress(Integer.valueOf(mMebBean.getWeight()));
            }
            etName.setText(mMebBean.getFamilyName());

            // Sex 0 selects the women button and any other value selects the man button, matching
            // the "0"/"1" gender sent by getUserInfo.
            if (mMebBean.getSex() == 0) {
                btn_women.setChecked(true);
            } else {
                btn_man.setChecked(true);
            }

            tv_height.setText(mMebBean.getHeight() + "cm");
            // Both a null value and the literal text "null" count as no birthday and show the
            // fixed default. That default has 9 characters, so calculateAge ignores it until a
            // date is picked.
            if (mMebBean.getBirthday() != null && !mMebBean.getBirthday().equals("null")) {
                et_data_birthday.setText(mMebBean.getBirthday());
            } else {
                et_data_birthday.setText("1976-5-15");
            }
            tv_weight.setText(mMebBean.getWeight() + "kg");

            // A locally picked photo (photo_path from handlePhoto) takes priority over the bean's
            // remote head image, which is loaded asynchronously by DownLoadTask.
            if (photo_path != null && !"".equals(photo_path)) {
                m_iv_user_head.setImageBitmap(Util.getCompressBitmap(photo_path,
                        2));
            } else {
                if (mMebBean.getHeadImg() != null) {
                    new DownLoadTask(mMebBean.getHeadImg(),
                            m_iv_user_head).execute();
                } else {
                    m_iv_user_head.setBackgroundResource(R.drawable.k_btn_default_head_pic);
                }
            }
        }
    }

    /**
     * Built once and then reused; codes 0 to 5 must match the branches in getUserInfo.
     */
    private HashMap<String, Integer> getFieldToUIItem() {
        if (fieldToUIValue == null) {
            fieldToUIValue = new HashMap<String, Integer>();

            fieldToUIValue.put("id", 0);   //唯一的记录Id
            fieldToUIValue.put("userId", 1);   //用户Id
            fieldToUIValue.put("familyName", 2);  //成员名
            fieldToUIValue.put("height", 3);              //身高
            fieldToUIValue.put("weight", 4);   //体重
            fieldToUIValue.put("birthday", 5);             //生日
        }
        return fieldToUIValue;
    }

    /**
     * Order of checks: a non-empty name first, then connectivity, then the progress dialog. The
     * dialog is closed only in mHandler when the worker thread reports back.
     */
    private void saveUserInfo() {
        if (etName.getText().toString().length() > 0) {
            if (!NetUtils.isConnect(FamilyMebDetailActivity.this)) {
                Toast.makeText(FamilyMebDetailActivity.this, R.string.neterror,
                        Toast.LENGTH_SHORT).show();
            } else {
                showProgress(getResources().getString(R.string.saving_msg));
                sendUserInfo();
            }
        } else {
            Toast.makeText(FamilyMebDetailActivity.this, "请输入家庭成员名称", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only after the server accepted the save. It copies the widget values into both mMebBean
     * and the list element at position, so other screens reading that shared list see the change
     * without reloading. It then persists mMebBean through DBManager. The bmi written here is
     * whatever the last calculateBMI left, and age is recomputed from the birthday text.
     */
    private void updateMebData() {

        mMebBean.setFamilyName(etName.getText().toString());
        mMebBean.setBirthday(et_data_birthday.getText().toString());
        mMebBean.setWeight(String.valueOf(weightSeekBar.getProgress()));
        mMebBean.setHeight(String.valueOf(heightSeekBar.getProgress()));
        mMebBean.setSex(gender);

        age = calculateAge();
        mMebBean.setAge(age);
        mMebBean.setBmi(String.valueOf(bmi));
        if (photo_path != null && photo_path.length() > 0)
            mMebBean.setHeadImg(photo_path);

        // The element is cast and modified in place; position must be a valid index into the
        // application's family list.
        FamilyDataBean familyDataBean = (FamilyDataBean) TalmeliaApplication.getSharedApplication().getAllFamilyUserList().get(position);
        familyDataBean.setFamilyName(etName.getText().toString());
        familyDataBean.setBirthday(et_data_birthday.getText().toString());
        familyDataBean.setWeight(String.valueOf(weightSeekBar.getProgress()));
        familyDataBean.setHeight(String.valueOf(heightSeekBar.getProgress()));
        familyDataBean.setSex(gender);

        familyDataBean.setAge(age);
        familyDataBean.setBmi(String.valueOf(bmi));
        if (photo_path != null && photo_path.length() > 0)
            familyDataBean.setHeadImg(photo_path);

        DBManager dbManager = new DBManager(FamilyMebDetailActivity.this);
        dbManager.updateFamilyMeb(mMebBean);
        setUIData();

    }


    /**
     * The network call runs off the UI thread and touches no views. The result reaches the UI only
     * through mHandler, with what 2102 when isSuccessful accepts the JSON and 2103 otherwise. The
     * built form is also kept in registerInfo.
     */
    private void sendUserInfo() {
        new Thread() {
            public void run() {
                registerInfo = getUserInfo();
                ComonLog.d("userInfoSaveUrl", userInfoSaveUrl);
                JSONObject resultInfo = Util.modifyUser(userInfoSaveUrl,
                        registerInfo, photo_path);


                // Message.obtain takes a pooled message; the JSON result travels in obj for the
                // handler.
                Message mMsg = Message.obtain();
                mMsg.obj = resultInfo;
                if (CommonActivity.isSuccessful(resultInfo)) {

                    mMsg.what = 2102;
                } else {
                    mMsg.what = 2103;
                }
                mHandler.sendMessage(mMsg);

            }

        }.start();
    }

    /**
     * Slider values last seen by onProgressChanged, or parsed from label hints by calculateBMI.
     * These, not the bean's strings, are the height and weight sent to the server.
     */
    private int save_height;
    private int save_weight;

    /**
     * Builds the upload form. Iteration follows HashMap key order, not insertion order, but each
     * code adds exactly one key, so the result is the same. Height and weight come from
     * save_height/save_weight, and gender is read from the radio button state rather than the
     * gender field.
     */
    private HashMap<String, String> getUserInfo() {
        HashMap<String, String> userInfo = new HashMap<String, String>();
        Set<String> fields = fieldToUIValue.keySet();
        for (String field : fields) {
            int resid = fieldToUIValue.get(field);

            if (resid == 0) {
                userInfo.put("id", mMebBean.getFid());
            } else if (resid == 1) {
                userInfo.put("userId", mMebBean.getUserId());
            } else if (resid == 2) {
                userInfo.put("familyName", etName.getText().toString());

            } else if (resid == 3) {
                userInfo.put("height", String.valueOf(save_height));

            } else if (resid == 4) {
                userInfo.put("weight", String.valueOf(save_weight));

            } else if (resid == 5) {
                userInfo.put("birthday", et_data_birthday.getText().toString());
            }

        }

        // Women checked gives "0" and anything else gives "1", the same convention setUIData uses
        // when reading sex.
        if (btn_women.isChecked()) {

            userInfo.put("gender", "0");//女
        } else {
            userInfo.put("gender", "1");//男
        }

        userInfo.put("token", getToken());
        try {
            // nf was set to one fraction digit in onCreate, so bmi 22 becomes "22.0".
            userInfo.put("bmi", nf.format(bmi));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }


    // 异步加载小图片
    class DownLoadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Loads a head image off the UI thread. onPreExecute shows the default drawable as
         * background, doInBackground tries the cache and then the network, and onPostExecute sets
         * the bitmap on the view passed in.
         */
        public DownLoadTask(String url, RoundImageView vh) {
            this.vh = vh;
            this.url = url;
        }

        // 图片地址
        private String url;
        // 视图容器
        private RoundImageView vh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vh.setBackgroundResource(R.drawable.k_btn_default_head_pic);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            vh.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // 查看缓存
            Bitmap bitmap = Util.getCachedBitmapOfURL(url, 0);
            // Fetches from the network only on a cache miss.
            if (bitmap == null)
                bitmap = Util.fetchImage(url, 0, true);

            return bitmap;
        }
    }

    private Bitmap bm = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory; nulling the field keeps a second onDestroy
        // from recycling it again.
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
        ComonLog.print("Activity OnDestory");
    }

    /**
     * Shows a "not logged in" toast as a side effect when returning false.
     */
    private boolean checkLogin() {
        boolean isLogin = TalmeliaApplication.getSharedApplication()
                .isLogin();
        if (!isLogin) {
            Toast.makeText(FamilyMebDetailActivity.this,
                    getResources().getString(R.string.k_auth_not_login),
                    Toast.LENGTH_SHORT).show();
        }
        return isLogin;
    }

    /**
     * Created as a field initializer during construction on the main thread, so handleMessage runs
     * on the UI thread and may touch views and dialogs.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // Success of sendUserInfo: close the progress dialog, confirm, then apply the edited
            // values locally through updateMebData.
            if (msg.what == 2102) {
                closeProgressDialog();
                Toast.makeText(FamilyMebDetailActivity.this,
                        R.string.modify_successful_msg, Toast.LENGTH_SHORT)
                        .show();
                JSONObject obj = (JSONObject) msg.obj;
                updateMebData();
                setUIData();


            } else if (msg.what == 2103) {
                closeProgressDialog();
                JSONObject obj = (JSONObject) msg.obj;
                Toast.makeText(FamilyMebDetailActivity.this, "保存失败",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5009) {
                closeProgressDialog();
                Toast.makeText(FamilyMebDetailActivity.this,
                        R.string.modify_successful_msg, Toast.LENGTH_SHORT)
                        .show();

                String newPassword = (String) msg.obj;

                LoginUser loginUser = TalmeliaApplication.getSharedApplication().getLoginInfo();
                loginUser.user_password = newPassword;
                SharedPreferencesUtil.saveLoginUser(FamilyMebDetailActivity.this,
                        loginUser);

            } else if (msg.what == 5010) {
                closeProgressDialog();
                JSONObject obj = (JSONObject) msg.obj;

            } else if (msg.what == 5021) {
                Bitmap headBitmap = (Bitmap) msg.obj;
                setUserHeadIcon(headBitmap, null);
            } else if (msg.what == 5022) {
                Toast.makeText(FamilyMebDetailActivity.this, "头像获取失败",
                        Toast.LENGTH_SHORT).show();
            }

        }
    };
    private HashMap<String, String> registerInfo = null;
    private String userInfoSaveUrl;
    // 用户头像头数据变量
    private RoundImageView m_iv_user_head;
    private String photo_path = null;
    private RadioGroup radioGroup;

    /**
     * Dispatches on the clicked view id for the header buttons, the edit toggle, the head image
     * and the birthday field.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.k_header_iv_confirm) {
            saveUserInfo();
        } else if (vid == R.id.k_header_iv_return) {

            Intent mainInent = new Intent(
                    FamilyMebDetailActivity.this,
                    FamilyEditActivity.class);
            startActivity(mainInent);
            finish();
        } else if (vid == R.id.mebinfo_modify) {
            // Switches from the read-only layout to the edit layout.
            relOne.setVisibility(View.GONE);
            relTwo.setVisibility(View.VISIBLE);

        } else if (vid == R.id.mk_iv_user_head) {//照片

            // Request code 1579 is the one onActivityResult checks before calling handlePhoto;
            // "needCrop" asks the photo dialog to crop.
            Intent intent = new Intent(FamilyMebDetailActivity.this,
                    PhotoTakingDialog.class);
            intent.putExtra("needCrop", true);
            startActivityForResult(intent,
                    1579);

        } else if (vid == R.id.mk_et_data_birthday) {//生日
            // Seeds the picker with the current birthday text, falling back to the current date
            // when parsing fails. The default "1976-5-15" still parses, because yyyy-MM-dd accepts
            // a one-digit month.
            Calendar calendar = Calendar.getInstance();
            Date myDate = new Date();
            if (et_data_birthday != null
                    && et_data_birthday.getText() != null) {
                String src_pattern = "yyyy-MM-dd";

                SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
                try {
                    myDate = src_format.parse(et_data_birthday.getText()
                            .toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            calendar.setTime(myDate);
            int year, monthOfYear, dayOfMonth;
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects; the result
            // comes back in onDateSet.
            DatePickerDialog dlg = new DatePickerDialog(this, this, year,
                    monthOfYear, dayOfMonth);
            dlg.show();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){
        String str;
        switch (group.getCheckedRadioButtonId()) {
            case R.id.mk_shake_radio_one:
                str = btn_women.getText().toString();

                gender = 0;
                break;
            case R.id.mk_shake_radio_two:
                str = btn_man.getText().toString();

                gender = 1;
                break;
        }
    };

    /**
     * monthOfYear is zero-based, as Calendar.set expects. Output is zero-padded, so picking year
     * 1976, month index 4, day 15 gives "1976-05-15". That text is 10 characters long, so
     * calculateAge can parse it right away.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String target_pattern = "yyyy-MM-dd";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);

        et_data_birthday.setText(target_format.format(calendar.getTime()));
        age = calculateAge();

    }

    /**
     * Parses the birthday text by fixed positions and needs exactly 10 characters (yyyy-MM-dd).
     * Any other length leaves age at its previous value. Example: born in month 6 on day 20, with
     * today in month 6 on day 10, the birthday has not yet been reached, so age is the current
     * year minus the birth year minus 1.
     */
    private int calculateAge() {
        String t_birthday = et_data_birthday.getText() + "";
        if (t_birthday != null && t_birthday.length() == 10) {
            int year = Integer.valueOf(t_birthday.substring(0, 4));
            int monthOfYear = Integer.valueOf(t_birthday.substring(5, 7));
            int dayOfMonth = Integer.valueOf(t_birthday.substring(8, 10));
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            Date myDate = new Date();
            calendar.setTime(myDate);
            int t_year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the birthday month is not
            int t_month = calendar.get(Calendar.MONTH) + 1;
            int t_day = calendar.get(Calendar.DAY_OF_MONTH);
            if (t_month > monthOfYear
                    || (t_month == monthOfYear && t_day >= dayOfMonth)) {
                age = t_year - year;
            } else {
                age = t_year - year - 1;
            }
        }
        return age;
    }

    /**
     * BMI is weight in kg divided by the square of height in metres, truncated to an integer: 65
     * kg at 170 cm gives 65 / 2.89 ≈ 22.49, stored as 22. Until both slider values are positive,
     * it parses the label hints by dropping their two-character unit suffix, so a hint "170cm"
     * yields 170. If neither branch applies, the previous bmi is kept.
     */
    private int calculateBMI() {
        if (save_height > 0 && save_weight > 0) {
            bmi = (int) (save_weight * 1.0 / Math.pow(save_height / 100.0, 2));
        } else if (tv_height != null && tv_weight != null
                && tv_height.getHint() != null
                && tv_weight.getHint() != null
                && tv_height.getHint().length() > 2
                && tv_weight.getHint().length() > 2) {
            save_height = Integer.valueOf(""
                    + tv_height.getHint().subSequence(0,
                    tv_height.getHint().length() - 2));
            save_weight = Integer.valueOf(""
                    + tv_weight.getHint().subSequence(0,
                    tv_weight.getHint().length() - 2));
            bmi = (int) (save_weight * 1.0 / Math.pow(save_height / 100.0, 2));
        }
        return bmi;
    }


    /**
     * Clamps height to at least 40 cm and weight to at least 30 kg. setProgress re-enters this
     * listener with the clamped value. Every change, including programmatic ones from setUIData,
     * refreshes the label, the save_ field and bmi. The duration 1 is Toast.LENGTH_LONG.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean f) {
        switch (seekBar.getId()) {
            case R.id.mk_height_seekbar: {

                if (progress < 40) {
                    progress = 40;
                    seekBar.setProgress(progress);
                    Toast.makeText(this,
                            "身高最小值为40cm,请选择大于40cm的值", 1).show();
                }
                tv_height.setText(progress + "cm");
                save_height = progress;
                calculateBMI();
            }
            break;
            case R.id.mk_weight_seekbar: {

                if (progress < 30) {
                    progress = 30;
                    seekBar.setProgress(progress);
                    Toast.makeText(this,
                            "体重最小值为30kg,请选择大于30kg的值", 1).show();
                }
                tv_weight.setText(progress + "kg");
                save_weight = progress;
                calculateBMI();
            }
            break;
            default:
                break;

        }
    }


    /**
     * Null bitmaps are ignored, so a failed decode leaves the current image. The tag holds the
     * source file path, or null for images without one.
     */
    private void setUserHeadIcon(Bitmap bmp,
                                 String file) {
        if (bmp != null) {
            m_iv_user_head.setImageBitmap(bmp);
            m_iv_user_head.setTag(file);
            m_iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    // 处理拍摄或者选择的照片
    private void handlePhoto(Intent data) {
        ComonLog.print("asdasdsadaasdasd");
        // Reads the camera or crop bitmap from the "data" extra and saves it to a cache file. It
        // then shows a compressed thumbnail, or the full image if compression returned null.
        // photo_path is set only when a bitmap was present; sendUserInfo uploads it and
        // updateMebData stores it as the head image.
        if (data != null) {
            Bundle extras = data.getExtras();
            ComonLog.d("extras is null?", (extras == null) + "");
            if (extras != null) {
                Bitmap image = extras.getParcelable("data");

                String imageFilepath = Util.saveBitmapToCacheByStream(
                        image, Util.getPhotoFileName());
                ComonLog.d("imageFilepath is null?", imageFilepath == null
                        ? "imageFilepath is null" : "imageFilepath=" + imageFilepath);

                if (image != null) {
                    // 生成缩略图
                    Bitmap thumbImg = Util.getCompressBitmap(
                            imageFilepath, 2);

                    if (thumbImg != null) {
                        setUserHeadIcon(thumbImg,
                                imageFilepath);
                    } else {
                        setUserHeadIcon(image, imageFilepath);
                    }
                    photo_path = imageFilepath;
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);

        ComonLog.d("handleActivityResult", "requestCode=" + requestCode
                + ",resultCode=" + resultCode);
        // A result without an intent is ignored. Only request code 1579, started from the head
        // image click, is handled.
        if (mIntent != null) {
            if (requestCode == 1579) {
                ComonLog.d("handleActivityResult", "handlePhoto");
                handlePhoto(mIntent);
            }
        }
    }

    /**
     * Required by OnSeekBarChangeListener; all slider work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Back leads to FamilyEditActivity rather than to the previous activity on the stack.
     */
    @Override
    public void onBackPressed() {
        ComonLog.print("mzxncmznxcmznxcmnzmxcnzmxnc");
        Intent mainInent = new Intent(FamilyMebDetailActivity.this,
                FamilyEditActivity.class);
        startActivity(mainInent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed here with true. Every other key returns false without calling super, so
        // no key reaches Activity's default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mainInent = new Intent(FamilyMebDetailActivity.this,
                    FamilyEditActivity.class);
            startActivity(mainInent);
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Pairs with the onActivityResume call in onResume so the analytics session covers the
        // visible period.
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);

    }
}
