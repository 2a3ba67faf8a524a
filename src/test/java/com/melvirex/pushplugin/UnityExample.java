/*
 * Runs one sample session: it schedules a test notification, two one-shot notifications and a
 * repeating one, then cancels the repeating one. It fires the alarms that remain and drains the
 * main looper, then prints each active notification's fields, the count of alarms left, and the
 * count of shown notifications after CancelAll.
 */
package com.melvirex.pushplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

// Plays the game's part: Unity's activity in UnityPlayer.currentActivity, the calls a game's
// scripts make, then Android firing the alarms. Prints what it sees; asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void play()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Push.test_not();
		// Every extra is 1 and the mode is 2, so this one is meant to show with sound, vibrate,
		// lights and colour from an exact allow-while-idle alarm.
		Push.SetNotification(2, 60000, "Energy full", "Come back and play", "Energy", 1, 1, 1, 0xff2196f3, 2, "android.app.Activity");
		// Its activity can't be resolved, so firing it is expected to post nothing.
		Push.SetNotification(3, 120000, "Lost", "Its activity can't be found", "", 0, 0, 0, 0, 1, "com.example.NoSuchActivity");
		Push.SetRepeatingNotification(4, 3600000, "Daily bonus", "Your bonus waits", "Bonus", 86400000, 0, 0, 0, 0xffff9800, "android.app.Activity");
		// Removes alarm 4 before any firing, so it never appears in the output.
		Push.CancelNotification(4);

		Activity a = UnityPlayer.currentActivity;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		// A copy again, because firing changes the scheduled list.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms()))
		{
			alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 from test_not and notification 2 are expected here, with no entries for 3
		// or 4.
		for (StatusBarNotification s : nm.getActiveNotifications())
		{
			Notification n = s.getNotification();
			System.out.printf("notification %d: title=%s text=%s ticker=%s colour=#%08x sound=%b vibrate=%b lights=%b%n",
					s.getId(), n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT),
					n.tickerText, n.color, n.sound != null, n.vibrate != null, (n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		}
		System.out.println("alarms left: " + alarms.getScheduledAlarms().size());
		Push.CancelAll();
		System.out.println("shown after CancelAll: " + nm.getActiveNotifications().length);
	}
}
