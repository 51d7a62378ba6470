/*
 * Reacts to the phone's call state: on ringing it decides from AppSettings and the blacklist
 * whether to block, and blockCall ends the call and writes the block log. The settings, the
 * AudioManager and the telephony service all come from BlockCallService's static getters rather
 * than from fields of this class.
 */
package com.calmeno.callblacklistadfree;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;
import com.calmeno.callblacklistadfree.receivers.SmsReceiver;
import com.calmeno.callblacklistadfree.services.BlockCallService;

/**
 * Ends a ringing call when the settings or the blacklist say so, logs it and notifies.
 */
public class PhoneCallStateListener extends PhoneStateListener {
	private Context context;
	private DBHelper dbHelper;

	public PhoneCallStateListener(Context context, DBHelper dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Only the ringing state can lead to blocking; idle and offhook reports stop here.
		if (state != TelephonyManager.CALL_STATE_RINGING) {
			return;
		}
		AppSettings appSettings = BlockCallService.getAppSettings();
		// An empty number would match any entry, so a withheld one is judged by the setting alone.
		boolean withheld = incomingNumber == null || incomingNumber.length() == 0;
		// Block-all overrides everything else; otherwise a withheld number is blocked only under
		// isBlockPrivateNumbers, and a shown one only when SmsReceiver.isInBlockList matches it.
		if (appSettings.isBlockAllCalls()
				|| (withheld ? appSettings.isBlockPrivateNumbers() : SmsReceiver.isInBlockList(incomingNumber, dbHelper))) {
			blockCall(withheld ? "" : incomingNumber);
			if (appSettings.isShowNotifications()) {
				BlockNotificationManager.getInstance().setNotification(context, "Incoming call blocked");
			}
		}
	}

	private void blockCall(String number) {
		AudioManager audioManager = BlockCallService.getAudioManager();
		// The current mode is saved and the ringer silenced before endCall, and the finally block
		// restores the saved mode even when ending the call throws.
		int ringerMode = audioManager.getRingerMode();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		try {
			BlockCallService.getTelephonyService().endCall();
		} catch (Exception e) {
			Log.e("ERROR", "The call could not be ended", e);
		} finally {
			audioManager.setRingerMode(ringerMode);
		}

		String title = "Private number";
		// The title falls back from the blacklist entry to a phone contact to the bare number; a
		// listed 5551234567 titled Spam is logged as Spam.
		if (number.length() > 0) {
			CallerInfo callerInfo = dbHelper.getByNumber(number);
			if (callerInfo == null) {
				callerInfo = CallerManager.getInstance(context).getContact(number);
			}
			title = callerInfo == null ? number : callerInfo.getTitle();
		}
		dbHelper.insertLog(title, number);
		Log.i("INFO", "Incoming call from " + number + " has been blocked.");
	}
}
