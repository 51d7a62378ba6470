/*
 * Checks each way of adding to the blacklist in CallerAddOptionsDialogActivity: typing a number,
 * or picking from contacts, the call log or the SMS inbox. Each pick test fills the providers
 * through phoneHas, with 5550001 already blacklisted, and expects only the other number to be
 * offered, to be added after the listed one, and the sheet to finish.
 */
package com.calmeno.callblacklistadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeno.callblacklistadfree.activities.CallerAddOptionsDialogActivity;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class AddSheetTest extends AppTestBase {

	/**
	 * setup takes the activity through create, start and resume, so its option rows can be clicked
	 * at once; the dialog the click opens is then the latest AlertDialog.
	 */
	private CallerAddOptionsDialogActivity openSheetAndClick(int option) {
		CallerAddOptionsDialogActivity sheet = Robolectric.buildActivity(CallerAddOptionsDialogActivity.class).setup().get();
		sheet.findViewById(option).performClick();
		return sheet;
	}

	/**
	 * Arguments must come in pairs of column and value: (NUMBER, 5550002, DATE, 1) inserts one row
	 * with two columns.
	 */
	private void phoneHas(Uri uri, String... columnsAndValues) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		app.getContentResolver().insert(uri, row);
	}

	/** Ticks the only entry offered, which must be the given one, and adds it. */
	private void addsOnly(int option, String title, String number) {
		// With one number already listed, exactly one offered item proves the sheet left 5550001
		// out.
		dbHelper.insert("Listed", "5550001");
		CallerAddOptionsDialogActivity sheet = openSheetAndClick(option);
		ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, offered.getAdapter().getCount());
		assertEquals(title, offered.getAdapter().getItem(0).toString());
		offered.performItemClick(null, 0, 0);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		List<CallerInfo> blacklist = dbHelper.getAll();
		// Two entries, with the new one second, show that the add was appended after Listed rather
		// than replacing it.
		assertEquals(2, blacklist.size());
		assertEquals(title, blacklist.get(1).getTitle());
		assertEquals(number, blacklist.get(1).getNumber());
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void aTypedNumberIsAddedAndBlankInputAddsNothing() {
		// Blank input must add nothing and must leave the sheet open, so the same sheet can then
		// take a valid number.
		CallerAddOptionsDialogActivity sheet = openSheetAndClick(R.id.manually_relative);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_number_text)).setText("   ");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dbHelper.getAll().isEmpty());
		assertFalse(sheet.isFinishing());

		sheet.findViewById(R.id.manually_relative).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_number_text)).setText(" 5551234567 ");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("5551234567", dbHelper.getAll().get(0).getTitle());
		assertEquals("5551234567", dbHelper.getAll().get(0).getNumber());
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void addsFromContacts() {
		phoneHas(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Listed", Phone.NUMBER, "5550001");
		phoneHas(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "5550002");
		addsOnly(R.id.from_contacts_relative, "Bob", "5550002");
	}

	@Test
	public void addsFromTheCallLogTitledWithTheNumberWhereNoNameIsKnown() {
		// Dates 1 and 3 give 5550002 twice but it is offered once; 5550001 is left out because it
		// is listed, and 5550002, with no contact, is titled by its number.
		phoneHas(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550002", CallLog.Calls.DATE, "1");
		phoneHas(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.DATE, "2");
		phoneHas(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550002", CallLog.Calls.DATE, "3");
		phoneHas(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Listed", Phone.NUMBER, "5550001");
		addsOnly(R.id.from_calls_log_relative, "5550002", "5550002");
	}

	@Test
	public void addsFromTheMessagesLog() {
		phoneHas(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.ADDRESS, "5550001", Telephony.Sms.DATE, "1");
		phoneHas(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.ADDRESS, "5550002", Telephony.Sms.DATE, "2");
		// Both numbers have contacts here, so the offered entry takes the name Bob rather than its
		// address.
		phoneHas(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Listed", Phone.NUMBER, "5550001");
		phoneHas(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "5550002");
		addsOnly(R.id.from_messages_log_relative, "Bob", "5550002");
	}
}
