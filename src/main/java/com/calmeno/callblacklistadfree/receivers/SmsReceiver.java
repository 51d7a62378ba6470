/*
 * Decides whether an incoming SMS is blocked and, if so, aborts its broadcast, optionally shows a
 * notification and writes a log row through DBHelper. blockSMS joins the message parts into one
 * body. It blocks when either the block-all setting is on, or the block-SMS setting is on and the
 * sender is on the blocklist. For the log title it looks first in the blocklist and then in the
 * contacts. The DBHelper is cached in a static field across broadcasts, while AppSettings is
 * rebuilt on each call so that current settings are read.
 */
package com.calmeno.callblacklistadfree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

import com.calmeno.callblacklistadfree.AppSettings;
import com.calmeno.callblacklistadfree.BlockNotificationManager;
import com.calmeno.callblacklistadfree.CallerManager;
import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
	private static DBHelper dbHelper = null;
	private static AppSettings appSettings = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		blockSMS(this, context, intent);
		
		if (!BlockCallService.isRunning()) {
			Intent serviceIntent = new Intent(context,
					BlockCallService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Aborts the SMS broadcast and logs the message if its sender should be blocked.
	 */
	public static void blockSMS(BroadcastReceiver broadcastReceiver,	Context context, Intent intent) {
		appSettings = new AppSettings(context);
		if (dbHelper == null)
			dbHelper = new DBHelper(context);

		// Retrieves the raw PDUs from the intent extras.
		final Object[] pdusObj = (Object[]) intent.getExtras().get("pdus");

		SmsMessage[] msgs = new SmsMessage[pdusObj.length];
		String body = "";

		// A long SMS arrives as several PDUs, and their bodies are appended in order to form the
		// full text; the sender is read from the first part only.
		for (int i = 0; i < pdusObj.length; i++) {

			msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
			// Get SMS message content
			body += msgs[i].getMessageBody();
		}

		try {
			// Validate the number to terminate

			if (appSettings.isBlockAllSMS()
					|| appSettings.isBlockSMS() & isInMyBlockList(msgs[0].getOriginatingAddress(), dbHelper)) {
				// Aborting the broadcast keeps lower-priority receivers from getting this ordered
				// broadcast.
				broadcastReceiver.abortBroadcast();

				if (appSettings
						.isShowNotifications()) {
					BlockNotificationManager.getInstance()
							.setNotification(context,
									"Incoming SMS blocked");
				}
				CallerInfo callerInfo = null;

				// The blocklist entry's title is preferred for the log, then a contact lookup,
				// then the raw sender address.
				callerInfo = dbHelper.getByNumber(msgs[0]
						.getOriginatingAddress());
				if (callerInfo == null) {
					callerInfo = CallerManager.getInstance(context)
							.getContact(msgs[0].getOriginatingAddress());
				}

				if (callerInfo == null)
					dbHelper.insertLog("SMS "
							+ msgs[0].getOriginatingAddress()
							+ System.getProperty("line.separator")
							+ body, msgs[0]
							.getOriginatingAddress());
				else
					dbHelper.insertLog(
							"SMS " + callerInfo.getTitle()
									+ System.getProperty("line.separator")
									+ body, callerInfo.getNumber());

				Log.i("INFO",
						"Incoming SMS from "
								+ msgs[0].getOriginatingAddress()
								+ " has been blocked.");

			}
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage(), e);
		}
	}

	/**
	 * Compares the last nine characters of the incoming number with those of each blocked number,
	 * or the whole number where it is shorter.
	 */
	public static boolean isInMyBlockList(String number,
			DBHelper dbHelper) {
		boolean doBlock = false;
		String incomingNumber = number.trim();
		Log.i("INFO", "Block Number 11: " + incomingNumber);
		
		{
			String tmpIncomingNumber = incomingNumber;
			List<CallerInfo> callerInfoList = dbHelper.getAll();
			for (CallerInfo callerInfo : callerInfoList) {
				String tmpCallerNumber = callerInfo.getNumber();
				tmpCallerNumber = tmpCallerNumber.trim();
				Log.i("INFO", "Block Number 12: " + tmpCallerNumber);

				// Only the last nine characters are compared; for example, +441234567890 and
				// 01234567890 both reduce to 234567890 and match.
				if (tmpCallerNumber.length() > 9)
					tmpCallerNumber = tmpCallerNumber.substring(tmpCallerNumber.length() - 9);
				
				// The incoming number is shortened on every pass, but once it is nine characters
				// or fewer, further passes leave it unchanged.
				if (tmpIncomingNumber.length() > 9)
					tmpIncomingNumber = tmpIncomingNumber.substring(tmpIncomingNumber.length() - 9);
				
				Log.i("INCOM",tmpIncomingNumber);
				Log.i("CALLING",tmpCallerNumber);
				if (tmpCallerNumber.equalsIgnoreCase(tmpIncomingNumber)) {
					doBlock = true;
					Log.i("INFO", "Block Number 4: " + number);
					break;
				}
			}
		
		}
		return doBlock;
	}

	/**
	 * Pads or trims the incoming number to the length of each blocked number before comparing.
	 */
	public static boolean isInBlockList(String number,
			DBHelper dbHelper) {
		boolean doBlock = false;
		String incomingNumber = number.trim();
		Log.i("INFO", "Block Number 11: " + incomingNumber);
		
		{

			List<CallerInfo> callerInfoList = dbHelper.getAll();
			for (CallerInfo callerInfo : callerInfoList) {
				// Reset from the original argument on each pass, because the padding below changes
				// incomingNumber for one comparison only.
				incomingNumber = number.trim();
				String currentNumber = callerInfo.getNumber();
				currentNumber = currentNumber.trim();
				Log.i("INFO", "Block Number 12: " + currentNumber);
				if (currentNumber.length() != incomingNumber.length()) {
					// If the stored number is longer, its leading extra characters are put in
					// front of the incoming number, so only the stored number's tail is really
					// compared. For example, stored 0123456789 and incoming 3456789 become 012 +
					// 3456789, which is equal.
					if (currentNumber.length() > incomingNumber.length()) {
						incomingNumber = currentNumber.substring(0,
								(currentNumber.length() - incomingNumber
										.length())) + incomingNumber;
					} else {
						// If the stored number is shorter, the incoming number is cut to the same
						// length from the end, so stored 456789 matches incoming 0123456789.
						incomingNumber = incomingNumber.substring(incomingNumber
								.length() - currentNumber.length());
						Log.i("INFO",
								"Block Number 3: "
										+ incomingNumber);
					}

				}
				if (currentNumber.equalsIgnoreCase(incomingNumber)) {
					doBlock = true;
					Log.i("INFO", "Block Number 4: " + number);
					break;
				}
			}
		
		}
		return doBlock;
	}
}
