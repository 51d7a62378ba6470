/*
 * Runs as a started, unbound Android service whose first start builds shared helpers and keeps
 * them in static fields that other code reads through the static getters. It attaches a call-state
 * listener to the telephony manager and registers an SMS receiver at top priority. onDestroy
 * detaches both and clears the listener, receiver, audio, telephony and database references.
 */
package com.calmeno.callblacklistadfree.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.calmeno.callblacklistadfree.AppSettings;
import com.calmeno.callblacklistadfree.PhoneCallStateListener;
import com.calmeno.callblacklistadfree.TelephonyServiceManager;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.receivers.HighPrioritySmsReceiver;

public class BlockCallService extends Service {
	
	/**
	 * Shared with isRunning(). It is set on the first start and cleared in onDestroy, so repeated
	 * onStartCommand calls skip setup.
	 */
	private static boolean isServiceRunning = false;
	private static PhoneCallStateListener listener = null;
	
	private static ITelephony telephonyService = null;
	private static HighPrioritySmsReceiver smsReceiver = null;
	private static AudioManager audioManager = null;
	private static AppSettings appSettings = null;
	private static DBHelper dbHelper = null;
	
	public static AudioManager getAudioManager() {
		return audioManager;
	}
	
	public static ITelephony getTelephonyService() {
		return telephonyService;
	}
	
	public static boolean isRunning() {
		return isServiceRunning;
	}
	
	public static AppSettings getAppSettings() {
		return appSettings;
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service only runs through start
		// commands.
		return null;
	}
	
	@Override
	public void onDestroy() {			
		isServiceRunning = false;
		if(listener != null) {
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE detaches the listener so it gets no further call-state changes once the
			// service is gone.
			mgr.listen(listener, PhoneStateListener.LISTEN_NONE);
			listener = null;
		}
		if(smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		audioManager = null;
		telephonyService = null;
		dbHelper = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(isServiceRunning == false) {
			isServiceRunning = true;
			// remove current phone call state listener
			if(listener != null) {
				TelephonyManager mgrt = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				mgrt.listen(listener, PhoneStateListener.LISTEN_NONE);
				listener = null;
			}
			
			appSettings = new AppSettings(getApplicationContext());
			telephonyService = TelephonyServiceManager.getTelephonyService(this);
			dbHelper = new DBHelper(getApplicationContext());
			audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			
			listener = new PhoneCallStateListener(getApplicationContext(), dbHelper);
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			
			// register the sms receiver
			smsReceiver = new HighPrioritySmsReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// Integer.MAX_VALUE is the highest priority the filter can hold for the SMS broadcast.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(smsReceiver, intentFilter);	
			
			
		}	
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}
	
}
