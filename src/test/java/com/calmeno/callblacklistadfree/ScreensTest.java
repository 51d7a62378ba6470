/*
 * Opens the app's screens under Robolectric and checks what a user sees and does there: the
 * blacklist and log lists, deleting by long press and by the row icon, the settings check boxes,
 * and the links between screens, to the store and to the share sheet. open runs an activity
 * through setup, row makes the ListView build its child views, and click returns the intent the
 * click started.
 */
package com.calmeno.callblacklistadfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeno.callblacklistadfree.activities.CallerAddOptionsDialogActivity;
import com.calmeno.callblacklistadfree.activities.LogsActivity;
import com.calmeno.callblacklistadfree.activities.MainActivity;
import com.calmeno.callblacklistadfree.activities.SettingsActivity;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static View row(ListView list, int position) {
		// Robolectric does not lay out list children by itself; populateItems builds them from the
		// adapter so that getChildAt finds the row.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.title_text)).getText().toString();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-press listener directly, without a touch event, passing the built row and
		// its position.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
	}

	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the recorded intent, so each started intent is read once;
		// null means the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Checks both halves of switching screens: the target activity is started and the current one
	 * finishes.
	 */
	private static void opensAndFinishes(Class<? extends Activity> from, int link, Class<?> to) {
		Activity screen = open(from);
		assertEquals(to.getName(), target(click(screen, link)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void startListsTheBlacklistStartsTheServiceAndWelcomesOnce() {
		dbHelper.insert("Spam", "5551234567");
		MainActivity main = open(MainActivity.class);

		assertEquals("Spam", title((ListView) main.findViewById(R.id.callers_listview), 0));
		// Opening MainActivity alone must start the blocking service.
		assertEquals(BlockCallService.class.getName(), target(shadowOf(app).getNextStartedService()));
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://"));

		open(MainActivity.class);
		// Still one shown dialog after a second open means the welcome appears only on the first
		// launch.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void longPressYesDeletesCancelKeepsAndTheMarkerDeletes() {
		dbHelper.insert("A", "111111111");
		dbHelper.insert("B", "222222222");
		dbHelper.insert("C", "333333333");
		ListView list = open(MainActivity.class).findViewById(R.id.callers_listview);

		longPress(list, 0);
		// Negative is the cancel choice, so all three entries remain.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, dbHelper.getAll().size());

		longPress(list, 0);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Yes deletes the pressed entry A from both the database and the list, which leaves B
		// first.
		assertEquals("B", dbHelper.getAll().get(0).getTitle());
		assertEquals("B", title(list, 0));

		// Row 1 is now C; its icon deletes it through CallerListAdapter.onClick, leaving only B.
		row(list, 1).findViewById(R.id.delete_img).performClick();
		assertEquals(1, dbHelper.getAll().size());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theLogListsNewestFirstAndDeletes() throws Exception {
		dbHelper.insertLog("Old", "111111111");
		// The pause gives the two log entries different times, so their newest-first order is
		// certain.
		Thread.sleep(5);
		dbHelper.insertLog("New", "222222222");
		ListView list = open(LogsActivity.class).findViewById(R.id.logs_listview);
		assertEquals("New", title(list, 0));
		assertEquals("Old", title(list, 1));

		// Deleting row 0 removes New, which leaves Old first.
		longPress(list, 0);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Old", dbHelper.getAllLogs().get(0).getTitle());

		// The log row's icon goes through BlockCallLogListAdapter.delete, so it empties the log
		// table rather than the blacklist.
		row(list, 0).findViewById(R.id.delete_img).performClick();
		assertTrue(dbHelper.getAllLogs().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void settingsAreSavedWhenClickedAndShownOnReopening() {
		SettingsActivity screen = open(SettingsActivity.class);
		// Each click ticks an unchecked box and saves at once, with no separate save step.
		for (int box : new int[] { R.id.block_private_number_cb, R.id.block_sms_cb, R.id.show_notifications_cb }) {
			screen.findViewById(box).performClick();
		}
		assertTrue(settings.isBlockPrivateNumbers() && settings.isBlockSMS() && settings.isShowNotifications());
		assertFalse(settings.isBlockAllCalls() || settings.isBlockAllSMS());

		// Reopening shows the saved values; unticking block_sms_cb turns that option off again.
		screen = open(SettingsActivity.class);
		screen.findViewById(R.id.block_sms_cb).performClick();
		assertFalse(settings.isBlockSMS());
		// A third open must show the stored state: private numbers and notifications on, SMS and
		// block-all-calls off.
		screen = open(SettingsActivity.class);
		assertTrue(((CheckBox) screen.findViewById(R.id.block_private_number_cb)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.block_sms_cb)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.block_all_call_cb)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.show_notifications_cb)).isChecked());
	}

	@Test
	public void screensOpenEachOtherAndTheLinks() {
		MainActivity main = open(MainActivity.class);
		assertEquals(CallerAddOptionsDialogActivity.class.getName(), target(click(main, R.id.add_img)));
		assertEquals(LogsActivity.class.getName(), target(click(main, R.id.logs_layout)));
		assertEquals(SettingsActivity.class.getName(), target(click(main, R.id.settings_layout)));
		// The main screen's links leave MainActivity open, unlike the links between the logs and
		// settings screens.
		assertFalse(main.isFinishing());

		opensAndFinishes(LogsActivity.class, R.id.blacklist_layout, MainActivity.class);
		opensAndFinishes(LogsActivity.class, R.id.settings_layout, SettingsActivity.class);
		opensAndFinishes(SettingsActivity.class, R.id.blacklist_layout, MainActivity.class);
		opensAndFinishes(SettingsActivity.class, R.id.logs_layout, LogsActivity.class);

		SettingsActivity settingsScreen = open(SettingsActivity.class);
		// More apps opens a market search and share wraps an ACTION_SEND intent in a chooser;
		// neither finishes the settings screen.
		Intent store = click(settingsScreen, R.id.more_apps_layout);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://search"));
		Intent chooser = click(settingsScreen, R.id.share_app_layout);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertFalse(settingsScreen.isFinishing());
	}
}
