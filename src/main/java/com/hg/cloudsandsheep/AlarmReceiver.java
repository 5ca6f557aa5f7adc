/*
 * Posts a gift notification when it receives any broadcast other than the removal action, then
 * sets a wake-up alarm that sends the removal action back to this receiver 72 hours later, which
 * cancels the notification. The post and the cancel both use id 0. A new post therefore replaces
 * the one showing, and a removal clears whichever is current.
 */
package com.hg.cloudsandsheep;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hg.android.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_SHOW_NOTIFICATION = "com.hg.cloudsandsheep.SHOW_SYSTEM_NOTIFICATION";
	public static final String ACTION_REMOVE_NOTIFICATION = "com.hg.cloudsandsheep.HIDE_SYSTEM_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null or any other action fails this equals check, so it falls through to posting.
		if (ACTION_REMOVE_NOTIFICATION.equals(intent.getAction())) {
			removeSystemNotification(context);
		} else {
			buildSystemNotification(context);
			scheduleSystemNotificationRemoval(context);
		}
	}

	private void scheduleSystemNotificationRemoval(Context context) {
		Context appContext = context.getApplicationContext();
		// Calculate when the notification should be removed
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Calendar.HOUR adds 72 hours to the current time, and the alarm fires at that absolute
		// wall-clock time.
		cal.add(Calendar.HOUR, 72);

		// Get system alarm service
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

		// Set up intent
		Intent intent = new Intent(appContext, AlarmReceiver.class);
		intent.setAction(ACTION_REMOVE_NOTIFICATION);
		// Request code 0 with an identical intent yields the same PendingIntent each time.
		// AlarmManager then replaces an earlier pending removal instead of adding a second one.
		PendingIntent i = PendingIntent.getBroadcast(appContext, 0, intent, 0);

		// Set up the alarm
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), i);
	}

	private void removeSystemNotification(Context context) {
		Context appContext = context.getApplicationContext();
		NotificationManager notiMan = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 matches the id passed to notify in buildSystemNotification.
		notiMan.cancel(0);
	}

	private void buildSystemNotification(Context context) {
		Context appContext = context.getApplicationContext();
		NotificationManager notiMan = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create notification
		int icon = R.drawable.icon;
		CharSequence text = appContext.getResources().getString(R.string.T_SYSTEM_NOTIFICATION_GIFT_DESC);
		// A when of 0 sets the notification timestamp to the epoch.
		long when = 0;
		Notification.Builder sysNot = new Notification.Builder(appContext).setSmallIcon(icon).setTicker(text).setWhen(when);
		// Tapping the notification dismisses it, besides opening MainGroup through the content
		// intent below.
		sysNot.setAutoCancel(true);
		
		// Define activity to load
		CharSequence title = appContext.getResources().getString(R.string.T_SYSTEM_NOTIFICATION_GIFT);
		Intent notIntent = new Intent(appContext, MainGroup.class);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notIntent, 0);
        
        sysNot.setContentTitle(title).setContentText(text).setContentIntent(contentIntent);

		notiMan.notify(0, sysNot.build());
	}

}
