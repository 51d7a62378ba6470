/*
 * Reacts to phone-state broadcasts by starting BlockCallService when the state is ringing and the
 * service reports it is not running, so the service is up before the incoming call is handled. Any
 * other state does nothing.
 */
package com.calmeno.callblacklistadfree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calmeno.callblacklistadfree.services.BlockCallService;

public class CallReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		// Make sure the blocking service runs when the phone starts ringing
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

			if (!BlockCallService.isRunning()) {
				Intent serviceIntent = new Intent(context,BlockCallService.class);
				context.startService(serviceIntent);
			}

		}

		
	}

}
