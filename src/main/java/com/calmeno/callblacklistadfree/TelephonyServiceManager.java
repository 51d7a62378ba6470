/*
 * Fetches ITelephony by reflection on TelephonyManager's declared getITelephony method, which is
 * made accessible before it is invoked on the system TelephonyManager.
 */
package com.calmeno.callblacklistadfree;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * Reaches the phone's hidden telephony service through TelephonyManager's getITelephony.
 */
public class TelephonyServiceManager {

	/**
	 * The phone's ITelephony, or null where the phone offers none.
	 */
	public static ITelephony getTelephonyService(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			// the receiver is ignored where the method is static
			return (ITelephony) getITelephony.invoke(manager);
		} catch (Exception e) {
			Log.e("ERROR", "No telephony service", e);
			return null;
		}
	}
}
