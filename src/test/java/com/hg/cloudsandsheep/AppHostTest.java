/*
 * Drives the hosting MainGroup through the test Host: swapping its child for the web page and
 * back, Back on the menu, stopping and starting the group to schedule and cancel the reminder
 * alarm, the options switch for that reminder, and the parental lock dialog. JUnit builds a fresh
 * instance for each test, so every test gets its own Host. Each test reaches the menu with launch
 * plus idle, or the pasture with toPasture. It then steps time with idle so posted work runs
 * before it asserts.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import android.app.Instrumentation;

import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.cloudsandsheep.menu.MainMenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The group that hosts the game: switching its child, Back, leaving and coming back, the reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class AppHostTest {

	private final Host mHost = new Host();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void switchingTheChildShowsTheWebPageAndComesBackToANewGame() {
		mHost.launch();
		mHost.idle(3);
		MainGroup group = (MainGroup) mHost.top();
		Main first = Main.main;
		MainGroup.switchActivity(MainGroup.moreGamesActivityClass);
		assertTrue(group.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertTrue(group.getCurrentActivity().getWindow().getDecorView().getKeepScreenOn());

		// The web page's button hands control back to the game.
		new MoreGamesListener().onWebviewButton((MoreGamesWebActivity) group.getCurrentActivity());
		mHost.idle(1);
		assertTrue(group.getCurrentActivity() instanceof Main);
		// A new Main instance shows that coming back started the game anew instead of resuming the
		// old one.
		assertNotSame(first, Main.main);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof MainMenuScene);
	}

	@Test
	public void backOnTheMenuAsksToExitAndConfirmingQuits() {
		mHost.launch();
		mHost.idle(3);
		// A Back right after a touch is taken as part of it.
		mHost.tap(10, 240);
		mHost.key(KeyEvent.KEYCODE_BACK);
		assertNull(ShadowDialog.getLatestDialog());

		// After 0.3 seconds of idle the Back is no longer taken as part of the tap, so the exit
		// dialog appears.
		mHost.idle(0.3f);
		mHost.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle(0.1f);
		// Confirming the exit finishes the group's top activity.
		assertTrue(mHost.top().isFinishing());
	}

	@Test
	public void leavingAfterPlayingSetsAReminderThatShowsAndRemovesTheGiftNotification() throws Exception {
		mHost.toPasture();
		MainGroup group = (MainGroup) mHost.top();
		ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
		NotificationManager notifications = mApp.getSystemService(NotificationManager.class);

		// Stopping the group after playing schedules the reminder alarm.
		new Instrumentation().callActivityOnStop(group);
		ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
		// The reminder is due about 20 hours after the stop; the last argument allows a minute of
		// slack.
		assertEquals(20 * 3600000L, reminder.triggerAtTime - System.currentTimeMillis(), 60000);

		// Sending the alarm's PendingIntent runs what the alarm would run, and the gift
		// notification then appears under id 0.
		reminder.operation.send();
		mHost.idle(0.1f);
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals(mApp.getString(R.string.T_SYSTEM_NOTIFICATION_GIFT), shadowOf(shown).getContentTitle());
		// Showing the notification schedules its removal about 72 hours later.
		ShadowAlarmManager.ScheduledAlarm removal = alarms.getNextScheduledAlarm();
		assertEquals(72 * 3600000L, removal.triggerAtTime - System.currentTimeMillis(), 60000);
		removal.operation.send();
		mHost.idle(0.1f);
		assertNull(shadowOf(notifications).getNotification(0));

		// Coming back cancels a pending reminder and asks the pasture to hand out the gift.
		new Instrumentation().callActivityOnStop(group);
		// The stop just before sets a reminder again, so this start has one to cancel.
		new Instrumentation().callActivityOnStart(group);
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(group.isCheckForGift());
	}

	@Test
	public void optionsTurnTheReminderOff() {
		mHost.toPasture();
		MainGroup group = (MainGroup) mHost.top();
		// The options dialog shows the reminder box checked by default.
		mHost.menu("config_options");
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		CheckBox box = (CheckBox) options.findViewById(R.id.config_options_checkbox_notifications);
		assertTrue(box.isChecked());
		// Unchecking the box and confirming turns the reminder off, so the stop that follows
		// schedules no alarm.
		box.setChecked(false);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.idle(0.1f);

		new Instrumentation().callActivityOnStop(group);
		assertNull(shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void showPasswordShowsBothFieldsWhileSettingAParentalLock() {
		mHost.launch();
		mHost.idle(3);
		mHost.menu("config_parental_lock");
		ShadowDialog.getLatestDialog().findViewById(R.id.plock_btn_activate).performClick();
		AlertDialog set = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText password = set.findViewById(R.id.plock_edit_pword), repeat = set.findViewById(R.id.plock_edit_pword_repeat);
		// Before the show box is ticked, the repeat field still hides its text.
		assertNotNull(repeat.getTransformationMethod());
		((CheckBox) set.findViewById(R.id.plock_check_show)).setChecked(true);
		assertNull(password.getTransformationMethod());
		assertNull(repeat.getTransformationMethod());
		// Both fields match, so OK sets the lock.
		password.setText("ewe");
		repeat.setText("ewe");
		set.findViewById(R.id.plock_btn_ok).performClick();
		assertTrue(Main.main.hasParentalLock());
	}
}
