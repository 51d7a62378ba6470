/*
 * Turns the phone's contacts, call log and SMS inbox into CallerInfo lists whose ids are all 0.
 * getCallsLog reads numbers from one of the two logs and names each one through getContact, which
 * goes through queryContacts on the contacts Phone table, as getContacts does. One instance is
 * kept per process and holds the application context rather than the passed one.
 */
package com.calmeno.callblacklistadfree;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;

import com.calmeno.callblacklistadfree.pojo.CallerInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads callers from the phone's contacts, call log and SMS inbox. An entry without a known name is
 * titled with its number, so no title is null.
 */
public class CallerManager {
	private static CallerManager instance = null;
	private Context context;

	private CallerManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static CallerManager getInstance(Context context) {
		// The context of the first call is the one kept; contexts passed in later calls are
		// ignored.
		if (instance == null) {
			instance = new CallerManager(context);
		}
		return instance;
	}

	public List<CallerInfo> getContacts() {
		return queryContacts(null, null);
	}

	/**
	 * false reads the call log, true the SMS inbox: one entry per number, newest first.
	 */
	public List<CallerInfo> getCallsLog(boolean messages) {
		Uri uri = messages ? Telephony.Sms.Inbox.CONTENT_URI : CallLog.Calls.CONTENT_URI;
		String numberColumn = messages ? Telephony.Sms.ADDRESS : CallLog.Calls.NUMBER;
		String dateColumn = messages ? Telephony.Sms.DATE : CallLog.Calls.DATE;
		List<CallerInfo> list = new ArrayList<CallerInfo>();
		Set<String> numbers = new HashSet<String>();
		// Only the number column is fetched; sorting by date, newest first, makes the first row of
		// each number its most recent one.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { numberColumn }, null, null, dateColumn + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				// Set.add returns false for a repeat, so older rows of a number already seen are
				// skipped: rows dated 3, 2, 1 with numbers 5550002, 5550001, 5550002 give two
				// entries, 5550002 then 5550001. Each new number costs one contacts query for its
				// name.
				if (number != null && numbers.add(number)) {
					CallerInfo contact = getContact(number);
					list.add(new CallerInfo(0, contact == null ? number : contact.getTitle(), number));
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The contact whose phone number is the given one, or null.
	 */
	public CallerInfo getContact(String number) {
		// Matches the stored number exactly as a string, so a differently formatted copy of the
		// same number finds nothing; with several matches the first by display name is returned.
		List<CallerInfo> contacts = queryContacts(Phone.NUMBER + "=?", new String[] { number });
		return contacts.isEmpty() ? null : contacts.get(0);
	}

	private List<CallerInfo> queryContacts(String selection, String[] selectionArgs) {
		List<CallerInfo> list = new ArrayList<CallerInfo>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, selection, selectionArgs, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				list.add(new CallerInfo(0, name == null ? number : name, number));
			}
			cursor.close();
		}
		return list;
	}
}
