/*
 * Test stand-in for the phone's telephony service: Robolectric's TelephonyManager hands out no
 * ITelephony. This one ends the ringing call by setting the call state back to idle, so that the
 * registered listeners hear CALL_STATE_IDLE.
 */
package com.calmeno.callblacklistadfree.stubs;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class ShadowTelephonyStandIn extends ShadowTelephonyManager {

	@Implementation
	protected static ITelephony getITelephony() {
		return new ITelephony() {
			@Override
			public boolean endCall() {
				TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
				ShadowTelephonyManager shadow = Shadow.extract(phone);
				shadow.setCallState(TelephonyManager.CALL_STATE_IDLE);
				// Answers true even when no call was ringing, where the phone's endCall returns
				// false if there was no call to end.
				return true;
			}
		};
	}
}
