/*
 * Shows the result of a health test passed in through the launching Intent: age, BMI, a score and
 * four boolean flags. onCreate binds the views in initView, wires the two buttons in setListeners,
 * then calls dataManage, so the views must be bound before dataManage runs. dataManage reads the
 * extras and fills the screen. The score selects one of six bands, each with its own headline,
 * face image and random percentage range for the comparison sentence. Each set flag reveals its
 * row, and the number of set flags decides the text size of the two summary lines.
 */
package com.talmelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WisdomTestActivityTwo extends CommonActivity implements View.OnClickListener {
    private String name;//名字
    private String age;//年龄
    private String tag;//标签
    private String str_score;//成绩
    private String str_tag;//年龄和标签
    private TextView tv_wisdom_test_activity_name;
    private TextView tv_wisdom_test_activity_age;
    private TextView tv_wisdom_test_activity_bmi;
    private TextView tv_wisdom_test_activity_score;
    private ImageView btn_wisdom_test_activity_close;
    private TextView btn_wisdom_test_activity_to_measure, btn_wisdom_test_activity_to_compelte_datum;

    private TextView tv_describe_face;
    private TextView tv_user_remond;

    private ImageView iv_face;

    private LinearLayout k_smoke, k_wine, k_diate, k_heat;
    private TextView tv_wisdom_two_smoke, k_tv_wisdom_two_wine, k_tv_wisdom_two_diate, k_tv_wisdom_two_heat;
    private ViewGroup k_lay_wisdom_two_smoke, k_lay_wisdom_two_wine, k_lay_wisdom_two_diate, k_lay_wisdom_two_heat;
    private ViewGroup k_lay_wisdom_two_healthy;

    /**
     * The code indexes this array directly: entries 0 to 5 are the headlines for the six score
     * bands from highest to lowest, 6 and 7 wrap a percentage into the comparison sentence, and 8
     * is the suffix after the score.
     */
    String messages[] = new String[]{ /**0*/"哇塞，太棒了!",/**1*/"不错哦!",/**2*/"恭喜哦!",/**3*/"再接再励!",/**4*/"要加油啊!",
    /**5*/"要注意了!",/**6*/"本次健康测试您的评分要比同年龄段",/**7*/"%的评分都要高哦!",/**8*/"分"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_wisdom_test_activity);

        initView();
        setListeners();
        dataManage();


    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Both buttons open HomeFragmentActivity, and neither branch calls finish().
        if (id == R.id.btn_wisdom_test_activity_close) {
            Intent intent = new Intent(this, HomeFragmentActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_wisdom_test_activity_to_measure) {
            Intent intentThree = new Intent(this, HomeFragmentActivity.class);
            startActivity(intentThree);
        }


    }

    /**
     * 组件初始化
     */
    private void initView() {
        // These fixed values are set before any view lookup; of them, only name is shown on
        // screen, by dataManage.
        name = "访客";
        age = "12";
        tag = "BMI\t2.4";
        str_score = "90";
        str_tag = age + "\t\t" + tag;
        btn_wisdom_test_activity_close = (ImageView) findViewById(R.id.btn_wisdom_test_activity_close);
        tv_wisdom_test_activity_name = (TextView) findViewById(R.id.tv_wisdom_test_activity_name);
        tv_wisdom_test_activity_age = (TextView) findViewById(R.id.tv_wisdom_test_activity_age);
        tv_wisdom_test_activity_bmi = (TextView) findViewById(R.id.tv_wisdom_test_activity_bmi);
        tv_wisdom_test_activity_score = (TextView) findViewById(R.id.tv_wisdom_test_activity_score);
        btn_wisdom_test_activity_to_measure = (TextView) findViewById(R.id.btn_wisdom_test_activity_to_measure);
        tv_user_remond = (TextView) findViewById(R.id.tv_user_remond);
        tv_describe_face = (TextView) findViewById(R.id.tv_describe_face);
        iv_face = (ImageView) findViewById(R.id.iv_face);

        // Each of the four flag rows has a label and a container; dataManage resizes the label and
        // makes the container visible.
        tv_wisdom_two_smoke = (TextView) findViewById(R.id.k_tv_wisdom_two_smoke);
        k_tv_wisdom_two_wine = (TextView) findViewById(R.id.k_tv_wisdom_two_wine);
        k_tv_wisdom_two_diate = (TextView) findViewById(R.id.k_tv_wisdom_two_diate);
        k_tv_wisdom_two_heat = (TextView) findViewById(R.id.k_tv_wisdom_two_heat);

        k_smoke = (LinearLayout) findViewById(R.id.k_lay_wisdom_two_smoke);
        k_wine = (LinearLayout) findViewById(R.id.k_lay_wisdom_two_wine);
        k_diate = (LinearLayout) findViewById(R.id.k_lay_wisdom_two_diate);
        k_heat = (LinearLayout) findViewById(R.id.k_lay_wisdom_two_heat);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        btn_wisdom_test_activity_close.setOnClickListener(this);
        btn_wisdom_test_activity_to_measure.setOnClickListener(this);
    }

    /**
     * 数据处理
     */
    private void dataManage() {

        Intent intent = getIntent();
        tv_wisdom_test_activity_name.setText(name);
        // Age and BMI are read as int extras, so a missing extra, or one stored under another
        // type, shows the default 0.
        tv_wisdom_test_activity_age.setText(intent.getIntExtra("age", 0) + " 岁");
        tv_wisdom_test_activity_bmi.setText("BMI:" + intent.getIntExtra("bmi", 0));
        boolean smoke = intent.getBooleanExtra("smoke", false);
        boolean wine = intent.getBooleanExtra("wine", false);
        boolean diate = intent.getBooleanExtra("diate", false);
        boolean heat = intent.getBooleanExtra("heat", false);

        // A missing score defaults to 0, which falls into the lowest band.
        int score = intent.getIntExtra("score", 0);

        // The bands are above 90, 81 to 90, 71 to 80, 61 to 70, 51 to 60, and 50 or below. Each
        // band sets the score text, a headline, a face image and the comparison sentence.
        if (score > 90) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[0]);
            iv_face.setImageResource(R.drawable.k_test_face);

            // nextInt(10) + 80 gives a percentage from 80 to 89; the lower bands draw from 70 to
            // 89, 60 to 79, 50 to 69, 10 to 39 and 1 to 49.
            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(10) + 80) + messages[7]);

        } else if (score <= 90 && score > 80) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[1]);

            iv_face.setImageResource(R.drawable.k_test_face);

            // For example, a score of 85 shows the second headline, the k_test_face image and a
            // percentage drawn from 70 to 89.
            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(20) + 70) + messages[7]);

        } else if (score > 70 && score <= 80) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[2]);

            iv_face.setImageResource(R.drawable.k_test_mid);

            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(20) + 60) + messages[7]);
        } else if (score > 60 && score <= 70) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[3]);

            iv_face.setImageResource(R.drawable.k_test_mid);

            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(20) + 50) + messages[7]);

        } else if (score > 50 && score <= 60) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[4]);

            iv_face.setImageResource(R.drawable.k_test_low);

            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(30) + 10) + messages[7]);
        } else if (score <= 50) {

            tv_wisdom_test_activity_score.setText(score + messages[8]);

            tv_describe_face.setText(messages[5]);

            iv_face.setImageResource(R.drawable.k_test_low);

            tv_user_remond.setText("    " + messages[6] + (new Random().nextInt(49) + 1) + messages[7]);
        }


        // Holds one entry for each flag that is true; only the list's size is used, to choose the
        // text sizes below.
        List list = new ArrayList<>();

        if (smoke == true) {
            // Rows are only made visible here; a false flag leaves its row with whatever
            // visibility the layout gives it.
            k_smoke.setVisibility(View.VISIBLE);
            tv_wisdom_two_smoke.setTextSize(18);
            list.add(smoke);
        }
        if (wine == true) {
            k_wine.setVisibility(View.VISIBLE);
            k_tv_wisdom_two_wine.setTextSize(18);
            list.add(wine);
        }
        if (diate == true) {
            k_diate.setVisibility(View.VISIBLE);
            k_tv_wisdom_two_diate.setTextSize(18);
            list.add(diate);
        }
        if (heat == true) {
            k_heat.setVisibility(View.VISIBLE);
            k_tv_wisdom_two_heat.setTextSize(18);
            list.add(heat);
        }

        // With three or four flags set the summary lines use text size 21, and with two or fewer
        // they use 24. For example, smoke and heat set gives a size of 2 and text size 24.
        if (list.size() > 2) {
            tv_describe_face.setTextSize(21);
            tv_user_remond.setTextSize(21);
        } else if (list.size() <= 2) {
            tv_describe_face.setTextSize(24);
            tv_user_remond.setTextSize(24);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityPause below so the analyser records each visible period of this
        // screen.
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
