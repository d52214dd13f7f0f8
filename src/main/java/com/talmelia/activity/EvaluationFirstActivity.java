/*
 * Collects height, weight, birth date, sex and four yes/no health answers for the first step of an
 * evaluation, scores them, and opens the second step with the results. Seek bars, check boxes, the
 * radio group and a date picker write straight into the fields, and calculateScore later reads
 * those fields and fills in age and bmi. A shake gesture or the shake button goes through
 * naviTwoStep, which computes the score first and then packs it and the other fields into an
 * Intent. The shake listener is started in onResume and stopped in onPause, so shakes only count
 * while the screen is in the foreground.
 */
package com.talmelia.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.ShakeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 健康测评第一步：填写基本信息，摇一摇或点击进入下一步
 * 
 */  
public class EvaluationFirstActivity extends CommonActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Message code that the shake callback sends to handler; handleMessage only acts on this
     * value.
     */
    private static final int SENSOR_SHAKE = 10;

    // 摇一摇代码
    ShakeListener mShakeListener = null; 
    
    /* 身高 */
    private SeekBar heightSeekBar;

    /* 显示身高 */
    private TextView tv_height;

    /* 显示体重 */
    private TextView tv_weight;

    /* 体重 */
    private SeekBar weightSeekBar;

    /* 姓名 */
    private EditText etName;

    /* 女 */
    private RadioButton btn_women;

    /* 男 */
    private RadioButton btn_man;

    /* 出生日期 */
    private TextView et_data_birthday;

    /* 吸烟 */
    private CheckBox btn_smoke;

    /* 饮酒 */
    private CheckBox btn_wine;

    /* 糖尿病 */
    private CheckBox btn_diabetes;

    /* 热点人群 */
    private CheckBox btn_heat;

    // 是否抽烟 false 不抽烟
    private Boolean is_smoke = false;

    // 是否喝酒
    private Boolean is_wine = false;

    // 是否患糖尿病
    private Boolean is_diabetes = false;

    // 是否是热点人群
    private Boolean is_heat = false;

    // 年龄段
    private int age;

    // bmi 程度
    private int bmi;

    // 性别
    private int gender;

    /**
     * Holds the birthday text read from the layout at start-up, which initViews writes straight
     * back.
     */
    private String systemTime = null;

    /**
     * This label and the three below hold the check box text chosen in the check box handler, kept
     * alongside the matching boolean flag.
     */
    private String str_btn_smoke;

    private String str_btn_wine;

    private String str_btn_diabetes;

    private String str_btn_heat;

    private String name;

    // 检测人身高
    private int save_height;

    // 检测人体重
    private int save_weight;

    private ImageView btnClose;

    private ImageView btnShake;

    private RadioGroup radioGroup;
    
    private TextView tv_prompt;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_shake);
        
        // initViews must run before setListeners and the seek bar registration below, because both
        // use the views it finds.
        initResources();
        initViews();
        setListeners();

        heightSeekBar.setOnSeekBarChangeListener(this);
        weightSeekBar.setOnSeekBarChangeListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
      //重新加载摇一摇监听
        if(mShakeListener != null){
            // mShakeListener is created in setListeners during onCreate, so the null check only
            // guards against a failure before that point.
            mShakeListener.start();
        }
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if(mShakeListener != null){
            // Stopping here pairs with the start in onResume, so a shake cannot trigger navigation
            // while another screen is showing.
            mShakeListener.stop();
        }
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
    
    /**
     * Returns a 0 to 99 score. The age band and BMI band each give 10 to 30 points, and answering
     * no to each yes/no question gives 20, 25, 25 or 10 more. The top total is 140 and scales to
     * 99. Example: age 40 (30), BMI 22 (20), no wine (20), smoker (0), no diabetes (25), not heat
     * (10) gives 105, and 105 * 0.71 = 74.55 truncates to 74.
     */
    private int calculateScore() {
        int c_score = 0;
        // 1.年龄
        calculateAge();
        if (age <= 15) {
            c_score += 10;
        } else if (age < 35) {
            c_score += 20;
        } else if (age < 55) {
            c_score += 30;
        } else if (age < 75) {
            c_score += 20;
        } else if (age >= 75) {
            c_score += 10;
        }
        // 2.bmi
        calculateBMI();
        if (bmi <= 20) {//偏轻--消=10  
            c_score += 10;
        } else if (bmi < 25) {//正常--消=20
            c_score += 20;
        } else if (bmi < 30) {
            c_score += 30;
        } else if (bmi < 35) {//肥胖--消=20
            c_score += 20;
        } else if (bmi >= 35) {//极度肥胖--消=10
            c_score += 10;
        }
        if (!is_wine) {//不喝
            c_score += 20;
        }
        if (!is_smoke) {//不抽
            c_score += 25;
        }
        if (!is_diabetes) {//不得糖尿病
            c_score += 25;
        }
        if (!is_heat) {//不得热点---消=10
            c_score += 10;
        }
        // The cast truncates toward zero rather than rounding.
        return (int) (c_score * 0.71);
    }

    /**
     * 检测bmi值
     * 
     * @return
     */
    private int calculateBMI() {
        // Uses the seek bar values when both are set, as integer kg / (m)^2 truncated; 65 kg at
        // 170 cm gives 65 / 2.89 = 22.49, stored as 22.
        if (save_height > 0 && save_weight > 0) {
            bmi = (int) (((save_weight * 1.0) / Math.pow((save_height / 100.0), 2)));
        } else {
            if (tv_height == null || tv_weight == null || tv_height.getHint() == null || tv_weight.getHint() == null
                    || tv_height.getHint().length() <= 2 || tv_weight.getHint().length() <= 2) {
                // 无法计算时只返回 -1，不改动已保存的 bmi
                return -1;
            } else {
                // Falls back to the hints, dropping the last two characters as a unit suffix, so a
                // hint of "170cm" yields 170; a non-numeric prefix makes Integer.valueOf throw
                // NumberFormatException.
                save_height = Integer.valueOf("" + tv_height.getHint().subSequence(0, tv_height.getHint().length() - 2));
                save_weight = Integer.valueOf("" + tv_weight.getHint().subSequence(0, tv_weight.getHint().length() - 2));
                bmi = (int) (((save_weight * 1.0) / Math.pow((save_height / 100.0), 2)));
            }
        }
        return bmi;
    }

    /**
     * 计算年龄
     * 
     * @return
     */
    private int calculateAge() {
        String t_birthday = "" + et_data_birthday.getText();
        // Expects exactly yyyy-MM-dd, the format onDateSet writes; any other length leaves age
        // unchanged.
        if (t_birthday != null && t_birthday.length() == 10) {
            int year = Integer.valueOf(t_birthday.substring(0, 4));
            int monthOfYear = Integer.valueOf(t_birthday.substring(5, 7));
            int dayOfMonth = Integer.valueOf(t_birthday.substring(8, 10));

            Calendar d = Calendar.getInstance(Locale.CHINA);
            Date myDate = new Date();
            d.setTime(myDate);
            int t_year = d.get(Calendar.YEAR);
            // Calendar.MONTH 从 0 开始，生日字符串中的月份从 1 开始
            int t_month = d.get(Calendar.MONTH) + 1;
            int t_day = d.get(Calendar.DAY_OF_MONTH);
            // 计算年龄
            if (t_month > monthOfYear || (t_month == monthOfYear && t_day >= dayOfMonth)) {
                age = t_year - year;
            } else {
                age = t_year - year - 1;
            }
        }
        return age;
    }

    /**
     * 检测按钮点击事件
     * 
     * @param checkedId
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current checked id rather than checkedId; with no button checked
        // neither case matches and gender keeps its last value, 0 by default, the same as the
        // first button.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.shake_radio_one:// 按钮1
                // 获取按钮
                String pName_ = btn_women.getText().toString();
                gender = 0;
                break;
            case R.id.shake_radio_two: // 按钮2
                String pName = btn_man.getText().toString();
                gender = 1;
                break;
        }
    }

    /** 选框点击事件 */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For each box the label switches between the "yes" and "no" string, and the flag and
        // stored label are updated together so they always match the box state.
        switch (buttonView.getId()) {
            case R.id.btn_smoke:
                if (isChecked) {
                    btn_smoke.setText(getResources().getString(R.string.k_smoke));
                } else {
                    btn_smoke.setText(getResources().getString(R.string.k_anti_smoke));
                }
                is_smoke = isChecked;
                str_btn_smoke = "" + btn_smoke.getText();
                break;
            case R.id.btn_wine:
                if (isChecked) {
                    btn_wine.setText(getResources().getString(R.string.k_wine));
                } else {
                    btn_wine.setText(getResources().getString(R.string.k_anti_wine));
                }
                is_wine = isChecked;
                str_btn_wine = "" + btn_wine.getText();
                break;
            case R.id.btn_diabetes:
                if (isChecked) {
                    btn_diabetes.setText(getResources().getString(R.string.k_diate));
                } else {
                    btn_diabetes.setText(getResources().getString(R.string.k_anti_diate));
                }
                is_diabetes = isChecked;
                str_btn_diabetes = "" + btn_diabetes.getText();
                break;
            case R.id.btn_heat:
                if (isChecked) {
                    btn_heat.setText(getResources().getString(R.string.k_heat));
                } else {
                    btn_heat.setText(getResources().getString(R.string.k_anti_heat));
                }
                is_heat = isChecked;
                str_btn_heat = "" + btn_heat.getText();
                break;
        }
    }
    
    private void initResources() {
    }
    
    private void initViews() {
        heightSeekBar = (SeekBar) findViewById(R.id.height_seekbar);// 身高
        weightSeekBar = (SeekBar) findViewById(R.id.weight_seekbar);// 体重
        tv_height = (TextView) findViewById(R.id.tv_height);// 显示身高数值
        tv_weight = (TextView) findViewById(R.id.tv_weight);// 显示体重数值

        btn_women = (RadioButton) findViewById(R.id.shake_radio_one);// 按钮RadioButton 女
        btn_man = (RadioButton) findViewById(R.id.shake_radio_two);// 按钮RadioButton 男
        et_data_birthday = (TextView) findViewById(R.id.et_data_birthday);// 出生日期

        btn_smoke = (CheckBox) findViewById(R.id.btn_smoke);
        btn_wine = (CheckBox) findViewById(R.id.btn_wine);
        btn_diabetes = (CheckBox) findViewById(R.id.btn_diabetes);
        btn_heat = (CheckBox) findViewById(R.id.btn_heat);
        
        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnShake = (ImageView) findViewById(R.id.btn_shake);
        
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);

        int start = 100000;
        // start / 10 is 10000, so the number shown is a random value from 110000 to 119999.
        tv_prompt.setText("   已有" + (new Random().nextInt(start / 10) + start / 10 + start) + "人完成健康测评，快和他们一起评估一下吧！");
        
        systemTime = et_data_birthday.getText().toString();
        et_data_birthday.setText(systemTime);
    }
    
    private void setListeners() {
        et_data_birthday.setOnClickListener(this);
        btn_smoke.setOnCheckedChangeListener(this);
        btn_wine.setOnCheckedChangeListener(this);
        btn_diabetes.setOnCheckedChangeListener(this);
        btn_heat.setOnCheckedChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        btnClose.setOnClickListener(this);
        btnShake.setOnClickListener(this);
        
        // The callback only posts a message, so naviTwoStep runs from handleMessage on the thread
        // that owns handler rather than inside the sensor callback.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            
            public void onShake() {
                Message msg = new Message();
                msg.what = SENSOR_SHAKE;
                handler.sendMessage(msg);
            }
        });
    }

    /** 进入下一页 */
    private void naviTwoStep() {
        Intent intent = new Intent(EvaluationFirstActivity.this, WisdomTestActivityTwo.class);
        // calculateScore must be evaluated before age and bmi are read, because it is what updates
        // those fields; the put order here depends on that.
        intent.putExtra("score", calculateScore());
        intent.putExtra("age", age);
        intent.putExtra("bmi", bmi);
        intent.putExtra("smoke", is_smoke);
        intent.putExtra("wine", is_wine);
        intent.putExtra("diate", is_diabetes);
        intent.putExtra("heat", is_heat);
        intent.putExtra("gender", gender);

        // etName is never looked up in initViews, so it is logged as null.
        ComonLog.i("","身高：" + save_height + "体重：" + save_weight + "--姓名：-" + etName
                + "-----性别：-" + gender + "---");
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /** 摇一摇事件 */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENSOR_SHAKE:
                    ComonLog.i(EvaluationFirstActivity.class.toString(),"检测到摇晃，执行操作！");
                    naviTwoStep();
                    break;
                default:
                    break;
            }
        }
    };

    // 滑块的长度更改时候发生
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.height_seekbar:
                // Clamps to a 40 cm floor. setProgress calls this listener again with 40, which
                // passes the check, so the nested call only updates the text and saved value.
                if (progress < 40) {
                    progress = 40;
                    seekBar.setProgress(progress);
                    Toast.makeText(EvaluationFirstActivity.this, "身高最小值为40cm,请选择大于40cm的值", Toast.LENGTH_LONG).show();
                }
                tv_height.setText(progress + "cm");
                save_height = progress;
                break;
            case R.id.weight_seekbar:
                // Same clamping for weight with a 30 kg floor; save_weight never holds less than
                // 30 once the bar has moved.
                if (progress < 30) {
                    progress = 30;
                    seekBar.setProgress(progress);
                    Toast.makeText(EvaluationFirstActivity.this, "体重最小值为30kg,请选择大于30kg的值", Toast.LENGTH_LONG).show();
                }
                tv_weight.setText(progress + "kg");
                save_weight = progress;
                break;
        }
    }

    // 开始滑动的时候
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // 停止滑动的时候
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_data_birthday:
                // 获得今天的日历
                Calendar d = Calendar.getInstance(Locale.CHINA);
                // 获得当前系统时间
                Date myDate = new Date();

                // 更改时间
                if (et_data_birthday != null && et_data_birthday.getText() != null) {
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
                // Calendar.MONTH is 0-based, as the dialog expects, so no adjustment is needed
                // here.
                DatePickerDialog dlg = new DatePickerDialog(this, this, year, month, day);
                dlg.show();
                break;
            case R.id.btn_close:
            	Intent intent = new Intent(this, HomeFragmentActivity.class);
                startActivity(intent);
                finish();
            	break;
            case R.id.btn_shake:
                naviTwoStep();
                break;
        }
    }

    /** 监听出生时间事件 */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current time and overwrites only the date parts; the dialog's
        // monthOfYear is 0-based like Calendar.MONTH.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // 按 yyyy-MM-dd 格式创建SimpleDateFormat
        String target_pattern = "yyyy-MM-dd";
        SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
        // Writes the 10 character yyyy-MM-dd text that calculateAge parses.
        et_data_birthday.setText(target_format.format(c.getTime()));
        age = calculateAge();
    }

}
