/*
 * Holds the calculations behind the blow test. calculateStrength reduces a PCM buffer to a
 * decibel-like strength that BlowRecord maps to levels, and getBlowResult turns a blow's weighted
 * duration in seconds into a randomised score. getPercent rescales a score against 6000, and
 * getRandomStringByLevel uses that percent to pick a message from one of four string arrays,
 * recording its pick in Constants.blower_share. saveNewCount stores today's date and a count
 * through DataTools.
 */
package com.talmelia.blow;

import android.content.Context;

import cn.kang.hypotension.R;

import com.talmelia.util.Constants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class BlowUtils {

    /**
     * Takes the RMS of the samples, then 10·log10 of it truncated, times 3 plus 15, clamped at 0.
     * Example: an RMS of 1000 gives 30 and so 105, while an RMS of 10000 gives 135.
     */
    int calculateStrength(byte[] buffer, int size, int channel) {
        if (buffer == null || buffer.length == 0 || channel == 0) {
            return 0;
        }

        // Frame为对应一个时间点的数据，有n个通道，有n个采样点
        int frameNum = size / (channel * 2);
        // 帧数不能为0
        if (frameNum == 0) {
            return 0;
        }

        // Set the low and high position
        double sum = 0;
        int lowIndex = 0;
        // The stride of one frame in bytes, so only the first channel's sample in each frame is
        // read.
        int highIndex = channel * 2;
        for (int i = 0; i < frameNum; i++) {
            byte low = buffer[lowIndex];
            byte high = buffer[lowIndex + 1];
            // Samples are little-endian: the second byte is the high one, and the short cast keeps
            // the sign, so the bytes 0x00, 0x80 give -32768.
            short sample = (short) (((high & 0xFF) << 8) | (low & 0xFF));
            // The square of any 16-bit sample is at most 2^30, so the int product cannot overflow
            // before it is added to the double sum.
            sum += sample * sample;
            lowIndex += highIndex;
        }

        // The RMS is truncated to an int. A silent buffer gives 0, and log10(0) on the next line
        // gives negative infinity.
        int inte = (int) Math.sqrt(sum / frameNum);

        double strength = 10 * Math.log10(inte);

        // strength为负时自动为：-Infinity，负号 使用 强制格式化 去除
        if (strength > Integer.MAX_VALUE) {
            strength = Integer.MAX_VALUE;
        } else {
            // Negative infinity casts to Integer.MIN_VALUE, so silence ends far below 0 and is
            // clamped to 0 further down.
            strength = (int) strength;
        }

        // Set baseline
        strength = strength * 3 + 15;


        if (strength < 0) {
            strength = 0;
        }

        return ((int) strength);
    }


    /**
     *根据持续的时间来算分数
     */
    int getBlowResult(double time){
        int score;

        // Each band adds a random offset to its base, since nextInt(n) returns 0 to n−1. For
        // example, 4.56 s falls in 4.5–5.0 and scores 1600 to 1900, and up to 3 s scores 100 to
        // 500. Past 31 s the final branch gives 5500 to 6000, so no score exceeds 6000.
        if (0<=time&&time<=3.0d) {
            score = 100+new Random().nextInt(401);
        }else if (3.0d<time&&time<=3.5d) {
            score = 500+new Random().nextInt(501);
        } else if (3.5d<time&&time<=4.0d) {
            score = 1000+new Random().nextInt(301);
        } else if (4.0d<time&&time<=4.5d) {
            score = 1300+new Random().nextInt(301);
        } else if (4.5d<time&&time<=5.0d) {
            score = 1600+new Random().nextInt(301);
        } else if (5.0d<time&&time<=5.5d) {
            score = 1900+new Random().nextInt(301);
        } else if (5.5d<time&&time<=6.0d) {
            score = 2200+new Random().nextInt(301);
        } else if (6.0d<time&&time<=6.5d) {
            score = 2500+new Random().nextInt(101);
        } else if (6.5d<time&&time<=7.d) {
            score = 2600+new Random().nextInt(101);
        } else if (7.d<time&&time<=7.3d) {
            score = 2700+new Random().nextInt(101);
        } else if (7.3d<time&&time<=7.6d) {
            score = 2800+new Random().nextInt(101);
        } else if (7.6d<time&&time<=8.d) {
            score = 2900+new Random().nextInt(51);
        } else if (8.d<time&&time<8.3d) {
            score = 2950+new Random().nextInt(51);
        } else if (8.3d<time&&time<=8.6d) {
            score = 3000+new Random().nextInt(151);
        }else if (8.6d<time&&time<=9.d) {
            score = 3150+new Random().nextInt(51);
        } else if (9.d<time&&time<=9.3d) {
            score = 3200+new Random().nextInt(51);
        } else if (9.3d<time&&time<=9.6d) {
            score = 3251+new Random().nextInt(51);
        } else if (9.6d<time&&time<=10.d) {
            score = 3300+new Random().nextInt(51);
        } else if (10.d<time&&time<=10.3d) {
            score = 3350+new Random().nextInt(51);
        } else if (10.3d<time&&time<=10.6d) {
            score = 3400+new Random().nextInt(51);
        } else if (10.6d<time&&time<=11.d) {
            score = 3450+new Random().nextInt(51);
        } else if (11.d<time&&time<=11.3d) {
            score = 3500+new Random().nextInt(51);
        } else if (11.3d<time&&time<=11.6d) {
            score = 3550+new Random().nextInt(51);
        } else if (11.6d<time&&time<=12.d) {
            score = 3600+new Random().nextInt(101);
        } else if (12.d<time&&time<=13.d) {
            score = 3700+new Random().nextInt(101);
        }else if (13.d<time&&time<=14.d) {
            score = 3800+new Random().nextInt(101);
        } else if (14.d<time&&time<=15.d) {
            score = 3900+new Random().nextInt(101);
        }else if (15.d<time&&time<=16.d) {
            score = 4000+new Random().nextInt(101);
        } else if (16.d<time&&time<=17.d) {
            score = 4100+new Random().nextInt(101);
        }else if (17.d<time&&time<=18.d) {
            score = 4200+new Random().nextInt(101);
        } else if (18.d<time&&time<=19.d) {
            score = 4300+new Random().nextInt(101);
        }  else if (19.d<time&&time<=20.d) {
            score = 4400+new Random().nextInt(101);
        } else if (20.d<time&&time<=22.d) {
            score = 4500+new Random().nextInt(101);
        }else if (22.d<time&&time<=23.d) {
            score = 4600+new Random().nextInt(101);
        }else if (23.d<time&&time<=24.d) {
            score = 4700+new Random().nextInt(101);
        }else if (24.d<time&&time<=25.d) {
            score = 4800+new Random().nextInt(101);
        } else if (25.d<time&&time<=26.d) {
            score = 4900+new Random().nextInt(101);
        }else if (26.d<time&&time<=27.d) {
            score = 5000+new Random().nextInt(101);
        }else if (27.d<time&&time<=28.d) {
            score = 5100+new Random().nextInt(101);
        }else if (28.d<time&&time<=29.d) {
            score = 5200+new Random().nextInt(101);
        }else if (29.d<time&&time<=30.d) {
            score = 5300+new Random().nextInt(101);
        }else if (30.d<time&&time<=31.d) {
            score = 5400+new Random().nextInt(101);
        }else {
            score = 5500+new Random().nextInt(501);
        }


        return score;
    }


    /**
     *根据分数百分比随机选取一条提示语
     */
    public  String getRandomStringByLevel(Context context,int blow_level){

        String result = null ;
        float mPrecent = getPercent(blow_level);
        Random ran = new Random();
        int mRanNum;

        // The percent picks a quartile: 0–25, 25–50, 50–75 or 75–100, each with an inclusive upper
        // bound. A percent outside 0–100 matches none, which leaves the result null and
        // blower_share unchanged.
        if (mPrecent>=0&&mPrecent<=25){
            String[] blow_list_0 =  context.getResources().getStringArray(R.array.blow_array_0);
            mRanNum = ran.nextInt(blow_list_0.length);
            result = blow_list_0[mRanNum];
            // Records which list and index were chosen, as quartile_index, for example "1_4".
            Constants.blower_share = "0_"+mRanNum;
        }else if (mPrecent>25&&mPrecent<=50){
            String[] blow_list_1 =  context.getResources().getStringArray(R.array.blow_array_1);
            mRanNum = ran.nextInt(blow_list_1.length);
            Constants.blower_share = "1_"+mRanNum;
            result = blow_list_1[mRanNum];
        }else if (mPrecent>50&&mPrecent<=75){
            String[] blow_list_2 =  context.getResources().getStringArray(R.array.blow_array_2);
            mRanNum = ran.nextInt(blow_list_2.length);
            Constants.blower_share = "2_"+mRanNum;
            result = blow_list_2[mRanNum];
        }else if (mPrecent>75&&mPrecent<=100){
            String[] blow_list_3 =  context.getResources().getStringArray(R.array.blow_array_3);
            mRanNum = ran.nextInt(blow_list_3.length);
            Constants.blower_share = "3_"+mRanNum;
            result = blow_list_3[mRanNum];
        }

        return result;
    }

    /**
     * Returns the score as a percent of 6000, rounded to one decimal by the format. For example,
     * 1750 gives 29.1666…, which becomes 29.2 and falls in the second quartile.
     */
    public float getPercent(int blow_level) {

        float result;

        // 固定使用'.'作为小数点，保证能被Float.valueOf解析
        DecimalFormat mFormat =new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        float blow_percent = 90/6000;
        float  p1 = Float.valueOf(mFormat.format(13.5f*blow_percent));

        float blow_p1 = (float) blow_level/(float) 6000;

        result = Float.valueOf(mFormat.format(100f*blow_p1));

        return result;
    }

    /**
     * Builds the date as year-month-day with a 1-based month and no zero padding, so month 3, day
     * 5 is written as year-3-5. It then stores the date and the count through the shared DataTools
     * instance, and each setter commits on its own.
     */
    public static void saveNewCount(final Context context, int count) {
        Calendar mCalendar=Calendar.getInstance();
        Date mDate = new Date(System.currentTimeMillis());
        mCalendar.setTime(mDate);

        int monthLater = mCalendar.get(Calendar.MONTH)+1;
        int year;
        if (monthLater == 0) {
            year = mCalendar.get(Calendar.YEAR) - 1;
            monthLater = 12;
        }else{
            year = mCalendar.get(Calendar.YEAR);
        }
        int day =mCalendar.get(Calendar.DATE);

        String str=year+"-"+monthLater+"-"+day;

        DataTools.getInstance(context).setChuiQiDate(str);
        DataTools.getInstance(context).setChuiQiCount(count);
    }
}
