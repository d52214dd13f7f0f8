/*
 * Keeps a running step count, raised by one on each onStep callback or replaced through setSteps,
 * and pushes the total to every registered Listener through stepsChanged after each change;
 * reloadSettings only repeats that notification. The notification in the constructor reaches no
 * one, since the listener list starts empty.
 */
package com.talmelia.pcalculate;

import com.talmelia.event.StepListener;
import com.talmelia.util.PedometerUtil;

import java.util.ArrayList;

public class StepDisplayer implements StepListener {
	
	private int mCount = 0;
	
	PedometerSettings mSettings;
	PedometerUtil mUtils;
	
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
	
	public StepDisplayer(PedometerSettings mPedometerSettings, PedometerUtil pedometerUtil) {
		mUtils = pedometerUtil;
        mSettings = mPedometerSettings;
        notifyListener();
	}
	public void setUtils(PedometerUtil utils) {
		mUtils = utils;
	}
	
	public void setSteps(int steps) {
		mCount = steps;
		notifyListener();
	}
	
	
	@Override
	public void onStep() {
		mCount ++;
		standardizing(mCount);
		notifyListener();
	}
	@Override
	public void passValue() {
	}
	
	public void reloadSettings(){
        
        notifyListener();
        
	}

	long cur;
	long last;
	private long lastTime;
	private long curTime;
	private int curSteps;
	private int lastSteps;
	private long poor;
	/**
	 * On a count that is a multiple of 10 but not of 20 (10, 30, 50) it records the time and
	 * count; on each multiple of 20 it moves that record into lastTime and lastSteps, records
	 * again and stores the gap in poor. For example, step 10 at 1000 ms and step 20 at 2500 ms
	 * give poor 1500, which is under the 2 second limit.
	 */
	private void standardizing(int f){
        if(f % 10 == 0 && f % 20 != 0)
        {
           curTime = System.currentTimeMillis();
           curSteps = f;
        }
        if(f % 20 == 0 && f % 10 == 0)
        {
           lastTime = curTime;
           lastSteps = curSteps;
           curTime = System.currentTimeMillis();
           curSteps = f;
           poor=curTime-lastTime;
           if(poor*0.001 < 2)
           {
              int t = lastSteps ;
              
           }
        }
	}
    
	public interface Listener {
		public void stepsChanged(int value);
		public void passValue();
	}
	public void addListener(Listener l) {
		mListeners.add(l);
	}
	
    public void notifyListener() {
    	for (Listener listener : mListeners) {
    		listener.stepsChanged(mCount);
		}
    }
    

}
