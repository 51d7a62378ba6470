/*
 * Gives each test the application, plus a DBHelper and an AppSettings over the app's storage, and
 * helpers to start BlockCallService, read posted notices and press dialog buttons. newProcess runs
 * before every test and stopService after it, so a service one test started is not still listening
 * in the next.
 */
package com.calmeno.callblacklistadfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.calmeno.callblacklistadfree.db.DBHelper;
import com.calmeno.callblacklistadfree.receivers.SmsReceiver;
import com.calmeno.callblacklistadfree.services.BlockCallService;
import com.calmeno.callblacklistadfree.stubs.PhoneProviderStandIn;
import com.calmeno.callblacklistadfree.stubs.StandInRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Each test starts as a new process would: the app's statics that outlive a test in Robolectric's
 * sandbox are cleared, the phone's providers are the stand-in, and the screens' loading tasks run
 * at once.
 */
@RunWith(StandInRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected DBHelper dbHelper;
	protected AppSettings settings;
	private ServiceController<BlockCallService> service;

	@Before
	public void newProcess() throws Exception {
		// Set by reflection because both fields are private statics; otherwise the CallerManager
		// singleton would keep the previous test's application context.
		clear(SmsReceiver.class, "dbHelper");
		clear(CallerManager.class, "instance");
		app = RuntimeEnvironment.getApplication();
		dbHelper = new DBHelper(app);
		settings = new AppSettings(app);
		// Runnable::run executes each submitted task inline on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers PhoneProviderStandIn under the contacts, call log and sms authorities, so
		// content URIs of all three resolve to it.
		for (String authority : new String[] { ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms" }) {
			Robolectric.setupContentProvider(PhoneProviderStandIn.class, authority);
		}
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * The field is static, so the object argument of set is ignored and null serves.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected ServiceController<BlockCallService> startService() {
		// The controller is kept so that stopService can destroy the service after the test.
		service = Robolectric.buildService(BlockCallService.class).create().startCommand(0, 1);
		return service;
	}

	protected List<Notification> notices() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	protected static void idle() {
		// Runs everything queued on the main looper, so work posted by a click is done before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickDialogButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}
}
