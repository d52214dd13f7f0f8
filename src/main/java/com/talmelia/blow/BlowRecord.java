/*
 * Captures microphone audio on its own thread and turns it into blow events for a
 * BlowStatusListener. Each pass reads 8000 Hz 16-bit mono PCM, has BlowUtils reduce it to a
 * strength, maps that to a level 0–7, and feeds the level to isBlowing, which detects where a blow
 * starts and ends. The passes counted at each level weight the blow's measured duration, and
 * BlowUtils turns that duration into the score sent to onStopBlow. If no blow is seen within 10
 * seconds of construction, the loop stops and calls pause().
 */
package com.talmelia.blow;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import frame.fragment.MeasureFragment;

import java.util.Date;

public class BlowRecord extends Thread {
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Starts at -1 and is set to 0 when run() begins. After that it holds the previous pass's
     * level, which isBlowing reads before it is updated.
     */
    public int lastVolumeLevel = -1;

    private boolean run = false;

    // 0-7是时分配，8是总时间
    private int timeRecord[] = new int[9];

    // 吹起时间权重
    private double timeCheck[] = { 0, 0.88, 0.93, 0.96, 0.98, 1.0, 1.3, 1.5, 0 };
    private boolean mStartRecord = false;
    private long startTime = 0L;
    private long stopTime = 0L;
    private long startInitTime = 0L;
    private BlowStatusListener mListener;

    private int bufferSize = AudioRecord.getMinBufferSize(
            BlowRecord.SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

    private BlowUtils helper;

    public BlowRecord(BlowStatusListener listener) {
        run = true;
        mListener = listener;
        helper = new BlowUtils();
        Date curDate =  new Date(System.currentTimeMillis());
        startInitTime = curDate.getTime();
        isVoice = false;
    }
    public boolean isVoice;
    /**
     * Besides stopping and releasing the recorder, this sets isVoice, which keeps the no-blow
     * timeout from calling pause(). Any exception is swallowed.
     */
    public void end() {
        try{
            if (recorder!=null){
                recorder.stop();
                recorder.release();
            }
        this.run = false;
        isVoice = true;
        interrupt();
        System.gc();
        }catch (Exception e){
        }
    }

    @Override
    public void run() {
        super.run();
        if (recorder == null)
            return;
        try {
            recorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[bufferSize];
        lastVolumeLevel = 0;
        mStartRecord = false;

        while (run)
        {
            int r = recorder.read(buffer, 0, bufferSize);
            int f = 0;
            if (r > 0) {
                f = helper.calculateStrength(buffer, r, 1);
            }
            if(MeasureFragment.isHome){
                mListener.onLevelChange(0);
            }

            Date curDate =  new Date(System.currentTimeMillis());
            long curTime = curDate.getTime();//当前时间
            // Counts whole seconds since construction, by integer division, so 9999 ms gives 9.
            long cha =(curTime-startInitTime)/1000;

            int level = getVolumeLevel(f, 1);
            // isBlowing runs before the level-change check below and updates mStartRecord there,
            // so the level that starts a blow is forwarded to the listener and the closing 0 is
            // not.
            if(isBlowing(level)){
                isVoice = true;
                recordLevelTime(level);
            }else{
                if(cha>=10&&!isVoice){
                    run = false;
                    interrupted();
                    mListener.pause();
                }
            }
            if (level != lastVolumeLevel) {
                // 当录音未开始时，过滤掉小于开始录音的阀值数据
                if (mStartRecord) {
                    if (mListener != null) {
                        mListener.onLevelChange(level);
                    }
                }
                lastVolumeLevel = level;
            }

            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Scales the measured seconds by a weighted average of the per-level counts. Example: a 4 s
     * blow with timeRecord[3]=10, [5]=10, [7]=0 and [8]=20 gives sub=1, so total = 10×0.98 +
     * 10×1.3 = 22.8, and the result is 4 × 22.8 / 20 = 4.56 s.
     */
    private double getRecordTime() {
        double recordTime = 0;
        if (startTime != 0 && stopTime != 0) {
            recordTime = (double) (stopTime - startTime) / 1000;
            int sub = 0;
            // When no pass reached level 7, each level i takes the weight at i+1 instead of i.
            if (timeRecord[7] == 0) {
                sub = 1;
            }

            double total = 0.0;

            for (int i = 7; i > 0; i--) {
                total += timeRecord[i] * timeCheck[i + sub];
            }

            recordTime = recordTime * total / timeRecord[8];
        }
        return recordTime;
    }

    /**
     * At or below 95 the level is 0. Above that, 90 is subtracted: a remainder under 22 gives
     * level 1, 22–40 adds one level per 4, and above 40 adds one per 8, capped at 7. Example: 120
     * → 30 → (30−22)/4+1 = 3, and 150 → 60 → 8.5, capped to 7.
     */
    private int getVolumeLevel(float decibelsValue, int times) {
        int volume;

        if (decibelsValue <= 95) {
            volume = 0;
        } else {
            // 刻度缩放
            decibelsValue -= 90;

            if (decibelsValue < 22) {
                decibelsValue = 1;
            } else if (decibelsValue > 40) {
                decibelsValue = 6 + (decibelsValue - 40) / 8.0f;
            } else {
                decibelsValue = (decibelsValue - 22) / 4.0f + 1;
            }

            // Limit max
            if (decibelsValue < 7) {
                volume = ((int) decibelsValue);
            } else {
                volume = 7;
            }
        }
        return volume;
    }

    /**
     * A blow starts only when the previous level is above 2 and the current one is higher, for
     * example 3 then 4. That pass counts as blowing and fires onStartBlow.
     */
    private boolean isBlowing(int curLevel) {
        boolean isBlow = true;
        if (!mStartRecord) {
            if (lastVolumeLevel > 2 && (curLevel > lastVolumeLevel)) {
                mStartRecord = true;
                Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                startTime = curDate.getTime();
                if (mListener != null) {
                    mListener.onStartBlow();
                }
            }else{
                isBlow = false;
            }
        } else if (curLevel == 0 && curLevel < lastVolumeLevel) {
            mStartRecord = false;
            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
            stopTime = curDate.getTime();
            if (mListener != null) {
                mListener.onStopBlow(helper.getBlowResult(getRecordTime()));
            }
            isBlow = false;
        }

        return isBlow;
    }


    /**
     * Counts one pass at each level from 1 to 7 and adds it to the total at index 8. Index 0 is
     * never incremented.
     */
    private void recordLevelTime(int vLevel) {
        if (vLevel <= 7 && vLevel > 0) {
            timeRecord[vLevel] += 1;
            timeRecord[8] += 1;
        }
        return;
    }

}
