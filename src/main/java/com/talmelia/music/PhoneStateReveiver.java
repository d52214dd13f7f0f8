/*
 * Pauses the shared music service when a call rings or goes off-hook, and resumes it when the line
 * returns to idle. It works only through static fields of HomeFragmentActivity: the service,
 * currentPlayimg, playStatus and isClcikPause. Outgoing-call broadcasts only log the number and
 * clear incomingFlag. Every other broadcast reads the current state from TelephonyManager rather
 * than from the intent.
 */
package com.talmelia.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmelia.activity.HomeFragmentActivity;

public class PhoneStateReveiver extends BroadcastReceiver{
		private static final String TAG = "PhoneStateReveiver";  
        /**
         * Static, so the flag survives between broadcasts even when a new receiver object handles
         * each one. The IDLE branch resumes playback only while it is true.
         */
        private static boolean incomingFlag = false;  
        private static String incoming_number = null;  	
        
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {  
                incomingFlag = false;  
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);  
                Log.i(TAG, "call OUT:" + phoneNumber);  

            } else {  

                TelephonyManager tm = (TelephonyManager) context  
                        .getSystemService(Context.TELEPHONY_SERVICE);  
                try {
                 switch (tm.getCallState()) {  
                case TelephonyManager.CALL_STATE_RINGING:  
                    incomingFlag = true;
                    incoming_number = intent.getStringExtra("incoming_number");  
                    Log.i(TAG, "RINGING :" + incoming_number);  
                    // Pauses only when a song index is set and playStatus is 1. Setting playStatus
                    // to 0 first is what later lets the IDLE branch resume.
                    if (HomeFragmentActivity.myMusicControlService!=null && HomeFragmentActivity.currentPlayimg!=-1) {
						if (HomeFragmentActivity.playStatus == 1) {
							HomeFragmentActivity.playStatus = 0;
							HomeFragmentActivity.myMusicControlService.pause();
						}
					}
                    break;  
                case TelephonyManager.CALL_STATE_OFFHOOK:  
                    incomingFlag = true;
                    if (incomingFlag) {  
                        Log.i(TAG, "incoming ACCEPT :" + incoming_number);  
                        if (HomeFragmentActivity.myMusicControlService!=null && HomeFragmentActivity.currentPlayimg!=-1) {
                            HomeFragmentActivity.playStatus = 0;
                            HomeFragmentActivity.myMusicControlService.pause();  							
						}
                    }  
                    break;  
                // incomingFlag is not cleared here, so it stays true until the next outgoing call.
                case TelephonyManager.CALL_STATE_IDLE:  
                    if (incomingFlag) {  
                        Log.i(TAG, "incoming IDLE");  
                        if (HomeFragmentActivity.myMusicControlService!=null && HomeFragmentActivity.currentPlayimg!=-1) {
                            // resume only if playback was not paused by the user
                            if(HomeFragmentActivity.playStatus == 0 && !HomeFragmentActivity.isClcikPause){
                            	HomeFragmentActivity.playStatus = 1;
                    			HomeFragmentActivity.myMusicControlService.play();  								
							}	
						}
                    }  
                    break;  
                }
                } catch (RemoteException e) {
                	e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
            }  
        }  

}
