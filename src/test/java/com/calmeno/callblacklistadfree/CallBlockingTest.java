/*
 * Drives PhoneCallStateListener inside a running BlockCallService by setting the ringing state on
 * Robolectric's ShadowTelephonyManager. A second listener records the ringer mode when the state
 * turns idle; a recorded value means the call was ended, and the value itself shows whether the
 * ringer was silent at that moment. The last test pins down the suffix matching of blacklist
 * numbers.
 */
package com.calmeno.callblacklistadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calmeno.callblacklistadfree.receivers.SmsReceiver;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

public class CallBlockingTest extends AppTestBase {
	private TelephonyManager phone;
	private AudioManager audio;
	/** The ringer mode at the moment the call went idle, or -1 while it has not. */
	private int ringerWhenEnded;

	@Before
	public void phoneWithAProbe() {
		phone = app.getSystemService(TelephonyManager.class);
		audio = app.getSystemService(AudioManager.class);
		// Starting from normal mode lets the test tell the silenced mode during the ending apart
		// from the restored one afterwards.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		phone.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number) {
				if (state == TelephonyManager.CALL_STATE_IDLE) {
					ringerWhenEnded = audio.getRingerMode();
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void ring(String number) {
		// Reset before each ring, so ended() reflects only this call.
		ringerWhenEnded = -1;
		((ShadowTelephonyManager) shadowOf(phone)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	private boolean ended() {
		return ringerWhenEnded != -1;
	}

	@Test
	public void aBlacklistedCallIsEndedSilentlyLoggedAndNotified() {
		dbHelper.insert("Spam", "5551234567");
		settings.setShowNotifications(true);
		startService();
		ring("5551234567");

		// Silent while ending and normal afterwards shows that blockCall silenced the ringer and
		// then restored it.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerWhenEnded);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// The log takes the blacklist entry's title, not the number.
		assertEquals("Spam", dbHelper.getAllLogs().get(0).getTitle());
		Notification notice = notices().get(0);
		assertEquals("Incoming call blocked", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void withheldNumbersFollowTheirSettingUnlistedOnesRingOnAndBlockAllCallsTakesAny() {
		dbHelper.insert("Spam", "5551234567");
		startService();
		// With the private-number option off, a null number rings on; an empty one counts as
		// withheld too, as the next ring shows.
		ring(null);
		assertFalse(ended());

		settings.setBlockPrivateNumbers(true);
		ring("");
		assertTrue(ended());
		assertEquals(1, dbHelper.getAllLogs().size());
		// Notifications were never turned on, so a block posts nothing.
		assertTrue(notices().isEmpty());

		ring("5559876543");
		assertFalse(ended());
		assertEquals(1, dbHelper.getAllLogs().size());
		settings.setBlockAllCalls(true);
		ring("5559876543");
		assertTrue(ended());
		// Neither the blacklist nor the contacts name this number, so its log entry is titled with
		// the number itself.
		assertEquals("5559876543", dbHelper.getAllLogs().get(0).getTitle());
	}

	@Test
	public void startingTwiceListensOnceAndStoppingStopsListening() {
		dbHelper.insert("Spam", "5551234567");
		ServiceController<BlockCallService> service = startService();
		PhoneStateListener listener = ((ShadowTelephonyManager) shadowOf(phone)).getListener();
		// Getting back the same listener object after a second start shows that no second listener
		// was registered.
		service.startCommand(0, 2);
		assertSame(listener, ((ShadowTelephonyManager) shadowOf(phone)).getListener());

		service.destroy();
		// After destroy nothing listens, so even a blacklisted number rings on and nothing is
		// logged.
		ring("5551234567");
		assertFalse(ended());
		assertTrue(dbHelper.getAllLogs().isEmpty());
	}

	@Test
	public void aNumberMatchesAnEntryThatEndsWithItAndTheOtherWayRound() {
		// +15551234 ends with the entry 5551234, and 5551234 ends with 1234, so both match;
		// 9991234 shares only the tail 1234 with 5551234, and none of the three numbers ends with
		// 12.
		dbHelper.insert("Short", "12");
		dbHelper.insert("Spam", "5551234");
		assertTrue(SmsReceiver.isInBlockList("+15551234", dbHelper));
		assertTrue(SmsReceiver.isInBlockList("1234", dbHelper));
		assertFalse(SmsReceiver.isInBlockList("9991234", dbHelper));
	}
}
