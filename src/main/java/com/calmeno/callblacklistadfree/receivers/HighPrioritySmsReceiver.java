/*
 * Passes every received SMS broadcast to SmsReceiver.blockSMS and hands over itself, so that
 * method can abort this broadcast.
 */
package com.calmeno.callblacklistadfree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HighPrioritySmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsReceiver.blockSMS(this, context, intent);
	}
}
