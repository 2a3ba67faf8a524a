/*
 * Tests the Push plugin on a Robolectric activity that stands in as Unity's current activity, with
 * scheduling checked through the shadow alarm manager and results checked through the shadow
 * notification manager. Each test calls Push's static methods, looks up alarms by the request code
 * that Push gives their pending intents, and may fire every alarm and drain the main looper so the
 * receiver posts its notification. The expected argument order is id, delay, title, text, ticker,
 * then sound, vibrate, lights and colour, then either an alarm mode or, for repeating alarms, the
 * repeat time ahead of sound, ending with the activity's class name.
 */
package com.melvirex.pushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * A class name that resolves in the test app, so a notification's tap intent can find it.
	 */
	private static final String ACTIVITY = "android.app.Activity";

	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void setUp()
	{
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Push takes its context from this static field, so it must be set before any Push call.
		UnityPlayer.currentActivity = a;
		alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Finds the alarm whose pending intent was created with this request code, which the tests
	 * expect to be the notification id; returns null if none matches.
	 */
	private ScheduledAlarm alarm(int id)
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			if (shadowOf(alarm.operation).getRequestCode() == id)
			{
				return alarm;
			}
		}
		return null;
	}

	// Lets every scheduled alarm go off as Android would, through the manifest's receiver.
	private void fireAll()
	{
		// Copies the list first, since firing an alarm changes the shadow's scheduled set while
		// the loop is running.
		for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms()))
		{
			alarms.fireAlarm(alarm);
		}
		// Runs the posted broadcasts so the receiver has built its notifications before the
		// asserts read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification shown(int id)
	{
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void testNotPostsNotificationOneWithBothIcons()
	{
		Push.test_not();
		Notification n = shown(1);
		assertEquals("title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("ticker", n.tickerText.toString());
		assertEquals(R.drawable.notify_icon_small, n.getSmallIcon().getResId());
		// Samples the large icon's centre pixel to check that the bitmap carries the expected
		// fixed colour.
		assertEquals(0xff1565c0, n.getLargeIcon().getBitmap().getPixel(24, 24));
	}

	@Test
	public void setNotificationSchedulesOneAlarmUnderItsIdAfterTheDelay()
	{
		long before = System.currentTimeMillis();
		Push.SetNotification(7, 60000, "t", "m", "k", 0, 0, 0, 0, 1, ACTIVITY);
		ScheduledAlarm alarm = alarm(7);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The trigger time is read inside the call, so it must lie between the delay added to the
		// time before the call and the delay added to the time after it.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		assertEquals(0, alarm.interval);
	}

	@Test
	public void setRepeatingNotificationRepeatsEveryRepeatTime()
	{
		long before = System.currentTimeMillis();
		Push.SetRepeatingNotification(8, 5000, "t", "m", "k", 3600000, 0, 0, 0, 0, ACTIVITY);
		ScheduledAlarm alarm = alarm(8);
		assertTrue(alarm.triggerAtTime >= before + 5000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
		assertEquals(3600000, alarm.interval);
	}

	@Test
	public void firedAlarmPostsItsNotificationThatOpensTheActivity()
	{
		Push.CancelNotification(9);
		Push.SetNotification(9, 1000, "old", "old", "old", 0, 0, 0, 0, 0, "com.example.Old");
		// Rescheduling id 9 must replace the earlier alarm, because only the second call's text,
		// colour and activity are expected once the alarms fire.
		Push.SetNotification(9, 1000, "Energy full", "Come back", "Energy", 0, 0, 0, 0xff2196f3, 0, ACTIVITY);
		fireAll();
		Notification n = shown(9);
		assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Energy", n.tickerText.toString());
		assertEquals(0xff2196f3, n.color);
		assertTrue(shadowOf(n.contentIntent).isActivity());
		assertEquals(ACTIVITY, shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelNotificationCancelsOnlyThatIdsAlarm()
	{
		Push.test_not();
		Push.SetNotification(2, 1000, "t", "m", "k", 0, 0, 0, 0, 1, ACTIVITY);
		Push.SetRepeatingNotification(3, 1000, "t", "m", "k", 60000, 0, 0, 0, 0, ACTIVITY);
		Push.CancelNotification(2);
		// Cancelling id 2 must remove only its alarm, leaving repeating alarm 3 and the already
		// shown notification 1 in place.
		assertNull(alarm(2));
		assertNotNull(alarm(3));
		assertNotNull(shown(1));
	}

	@Test
	public void cancelAllClearsShownNotificationsAndLeavesAlarms()
	{
		Push.test_not();
		Push.SetNotification(2, 1000, "t", "m", "k", 0, 0, 0, 0, 1, ACTIVITY);
		Push.CancelAll();
		assertEquals(0, nm.getActiveNotifications().length);
		// CancelAll cleared only shown notifications, so alarm 2 still fires and posts.
		fireAll();
		assertNotNull(shown(2));
	}

	@Test
	public void alarmModePicksAllowWhileIdleExactOrInexact()
	{
		// Mode 2 is expected to give an exact allow-while-idle alarm, mode 1 an exact one, and any
		// other value, here 5, an inexact one.
		Push.SetNotification(1, 1000, "t", "m", "k", 0, 0, 0, 0, 2, ACTIVITY);
		Push.SetNotification(2, 1000, "t", "m", "k", 0, 0, 0, 0, 1, ACTIVITY);
		Push.SetNotification(3, 1000, "t", "m", "k", 0, 0, 0, 0, 5, ACTIVITY);
		assertTrue(alarm(1).isAllowWhileIdle());
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm(1).getWindowLengthMs());
		assertFalse(alarm(2).isAllowWhileIdle());
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm(2).getWindowLengthMs());
		assertFalse(alarm(3).isAllowWhileIdle());
		assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm(3).getWindowLengthMs());
	}

	@Test
	public void soundVibrateAndLightsOnlyForExactlyOneAndEmptyTickerSkipped()
	{
		Push.SetRepeatingNotification(1, 1000, "t", "m", "k", 60000, 0, 0, 0, 0, ACTIVITY);
		// Sound, vibrate and lights are expected only when each value is exactly 1, and an empty
		// ticker leaves tickerText null.
		Push.SetRepeatingNotification(1, 1000, "t", "m", "", 60000, 1, 1, 1, 0, ACTIVITY);
		Push.SetNotification(2, 1000, "t", "m", "k", 2, 2, 2, 0, 1, ACTIVITY);
		fireAll();
		Notification on = shown(1);
		assertNotNull(on.sound);
		assertNotNull(on.vibrate);
		assertTrue((on.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertNull(on.tickerText);
		Notification off = shown(2);
		assertNull(off.sound);
		assertNull(off.vibrate);
		assertEquals(0, off.flags & Notification.FLAG_SHOW_LIGHTS);
	}

	@Test
	public void unknownActivityPostsNothing()
	{
		// A class name that doesn't resolve must make the receiver post nothing at all.
		Push.SetNotification(4, 1000, "t", "m", "k", 0, 0, 0, 0, 1, "com.example.NoSuchActivity");
		fireAll();
		assertNull(shown(4));
		assertEquals(0, nm.getActiveNotifications().length);
	}
}
