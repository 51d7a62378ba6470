/*
 * Checks SMS blocking end to end. pdu builds a raw GSM SMS-DELIVER message, and smsPasses sends
 * one or more of them as an ordered SMS_RECEIVED broadcast, then reports whether any receiver
 * aborted it. Each test first sets up the blacklist and settings through the inherited dbHelper
 * and settings, then calls startService, delivers, and reads the block log and posted notices. The
 * last two tests call SmsReceiver directly and check which broadcasts start BlockCallService.
 */
package com.calmeno.callblacklistadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.calmeno.callblacklistadfree.receivers.SmsReceiver;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class SmsBlockingTest extends AppTestBase {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** A GSM SMS-DELIVER PDU from a national number, its text in the 7-bit default alphabet. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd number of digits gets the filler nibble F, so the semi-octet loop below always
		// has pairs.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is stored swapped, low digit first: "5551234567" gives 0x55, 0x15, 0x32,
			// 0x54, 0x76. Only digits and F parse, so a leading + would throw.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // 7-bit default alphabet
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7); // 2026-12-16 00:00:00
		// The length field counts septets, one per character, not the bytes that follow.
		pdu.write(text.length());
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) {
			// Packs characters as 7-bit values and takes each char code as its alphabet code,
			// which holds for the letters, digits and spaces the tests send.
			septets |= c << bits;
			// Emits every full byte: two characters make 14 bits, so one byte goes out and 6 bits
			// stay buffered.
			for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
				pdu.write(septets & 0xFF);
			}
		}
		// Flushes the leftover bits, so "now" (21 bits) takes 3 bytes.
		if (bits > 0) {
			pdu.write(septets);
		}
		return pdu.toByteArray();
	}

	/** Delivers an SMS as the phone does and tells whether it went on past the app's receivers. */
	private boolean smsPasses(String from, String... parts) {
		// A one-element array, since the anonymous receiver can only write through an effectively
		// final reference.
		final boolean[] passed = { false };
		IntentFilter lowest = new IntentFilter(SMS_RECEIVED);
		// At the lowest priority this receiver runs after the app's own receivers, and it hears
		// nothing if one of them aborts the ordered broadcast.
		lowest.setPriority(-1000);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed[0] = true;
			}
		}, lowest);
		// Each part goes in its own PDU, as the parts of a multipart message arrive.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		app.sendOrderedBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", pdus), null);
		idle();
		return passed[0];
	}

	@Test
	public void aBlacklistedSmsIsAbortedLoggedWithAllItsPartsAndNotified() {
		dbHelper.insert("Spam", "5551234567");
		settings.setBlockSMS(true);
		settings.setShowNotifications(true);
		startService();

		assertFalse(smsPasses("5551234567", "Buy ", "now"));
		assertEquals(1, dbHelper.getAllLogs().size());
		// The logged title joins the contact name to the text of all parts, which shows both PDUs
		// were read.
		assertEquals("SMS Spam" + System.getProperty("line.separator") + "Buy now", dbHelper.getAllLogs().get(0).getTitle());
		assertEquals("Incoming SMS blocked", notices().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void blockAllSmsBlocksAnySender() {
		settings.setBlockAllSMS(true);
		startService();
		assertFalse(smsPasses("5550000000", "Hello"));
		// A sender not in the blacklist is logged by number. No notice is posted, since
		// notifications were left off.
		assertEquals("SMS 5550000000" + System.getProperty("line.separator") + "Hello", dbHelper.getAllLogs().get(0).getTitle());
		assertTrue(notices().isEmpty());
	}

	@Test
	public void withNeitherSettingEveryMessagePasses() {
		dbHelper.insert("Spam", "5551234567");
		startService();
		// A blacklisted sender still passes while SMS blocking is off.
		assertTrue(smsPasses("5551234567", "Hello"));
		assertTrue(dbHelper.getAllLogs().isEmpty());
	}

	@Test
	public void smsSendersMatchOnTheirLastNineDigitsOrWholeWhenShorter() {
		dbHelper.insert("Short code", "7726");
		dbHelper.insert("Spam", "005551234567");
		// "7726" is shorter than nine digits, so it is compared whole.
		assertTrue(SmsReceiver.isInMyBlockList("7726", dbHelper));
		// Both numbers end in "551234567", so the longer stored entry matches the +1 number.
		assertTrue(SmsReceiver.isInMyBlockList("+15551234567", dbHelper));
		assertFalse(SmsReceiver.isInMyBlockList("+15551234568", dbHelper));
	}

	@Test
	public void bootUpdateARingingPhoneAndAnSmsStartTheService() {
		settings.setBlockAllSMS(true);
		Intent[] broadcasts = { new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED),
				new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
						.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING),
				new Intent(SMS_RECEIVED).putExtra("pdus", new Object[] { pdu("5550000000", "Hello") }) };
		for (Intent broadcast : broadcasts) {
			app.sendOrderedBroadcast(broadcast, null);
			idle();
			// getNextStartedService takes the oldest start from the queue, so each round checks
			// the start caused by its own broadcast.
			assertEquals(BlockCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
		// SmsReceiver blocks the message it wakes for, before the service runs.
		assertEquals(1, dbHelper.getAllLogs().size());
	}
}
