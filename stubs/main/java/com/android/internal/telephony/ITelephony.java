/*
 * Stand-in declaration of the phone's hidden telephony interface, which the SDK does not publish:
 * an app declares it itself, with the members that it calls. The phone hands in the real service.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	boolean endCall() throws RemoteException;
}
