/*
 * Schedules local notifications for a Unity app through AlarmManager and posts them when the alarm
 * fires. The static scheduling methods take UnityPlayer.currentActivity as their context. They
 * pack the text, color, flags and an activity class name into extras of an Intent aimed at Push
 * itself, then wrap it in a broadcast PendingIntent whose request code is the notification id.
 * When the alarm fires, onReceive reads the same extra keys back, loads the activity class by
 * name, and posts the notification under that id. CancelNotification drops a pending alarm by id,
 * while CancelAll clears notifications already on screen.
 */
package com.melvirex.pushplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class Push extends BroadcastReceiver
{
	/**
	 * Posts a fixed notification at once under id 1, so it replaces any scheduled notification
	 * already shown with id 1; tapping it opens the current activity's class.
	 */
	public static void test_not()
	{
		final Activity activity = UnityPlayer.currentActivity;
		NotificationManager nm =  (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder ntb = new Notification.Builder(activity);
        ntb
                .setContentIntent(
                        PendingIntent.getActivities(activity, 0,
                                new Intent[] { new Intent(activity, activity.getClass())}, PendingIntent.FLAG_CANCEL_CURRENT))
				.setSmallIcon(R.drawable.notify_icon_small)
				.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.notify_icon_big))
				.setTicker("ticker" )
				.setContentTitle("title" )
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentText("text");
        Notification notification = ntb.build();
		nm.notify(1, notification);
	}
	
	// alarmMode: 2 = exact even while idle, 1 = exact, otherwise inexact (exact modes need API 23+)
	public static void SetNotification (
	   int id, long delay, String title ,String message, String ticker,  int sound, int vibrate, int lights, int color, int alarmMode, String activity)
	{
		// delay is in milliseconds added to wall-clock time, and RTC_WAKEUP wakes the device; for
		// example, delay 60000 fires one minute after the call.
		final Activity a = UnityPlayer.currentActivity;
		AlarmManager alarmManager = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(a, Push.class);
		notificationIntent.putExtra("ticker", ticker);
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("id", id);
		notificationIntent.putExtra("color", color);
		// Only the value 1 turns a flag on; 0, 2 or -1 all arrive in onReceive as false.
		notificationIntent.putExtra("sound", sound == 1);
		notificationIntent.putExtra("vibrate", vibrate == 1);
		notificationIntent.putExtra("lights", lights == 1);
		// Must be a fully qualified class name, because onReceive loads it with Class.forName and
		// shows nothing if the class is not found.
		notificationIntent.putExtra("activity", activity);
		// Below API 23 alarmMode is ignored and the inexact set is always used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (alarmMode == 2)
            {
                // Every mode uses the id as the request code, so each id owns one alarm slot. An
                // existing pending intent for that id is reused with its extras replaced by these.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(a, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
			else if (alarmMode == 1)
            {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(a, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
			else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(a, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(a, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
   }
	  
	 /**
	  * Takes the same extras as SetNotification but fires first at now plus delay and then every
	  * repeatTime milliseconds; delay 0 with repeatTime 86400000 fires now and then daily. Because
	  * the request code is the id and the intents differ only in extras, this replaces any alarm
	  * already scheduled for the same id.
	  */
	 public static void SetRepeatingNotification
     (int id, long delay, String title, String message, String ticker, long repeatTime,int sound,int vibrate,int lights, int color,String activity)
	 {
		 Activity a = UnityPlayer.currentActivity;
		 AlarmManager alarmManager = (AlarmManager)a.getSystemService(Context.ALARM_SERVICE);
		 Intent notificationIntent = new Intent(a, Push.class);
		 notificationIntent.putExtra("ticker", ticker);
		 notificationIntent.putExtra("title", title);
		 notificationIntent.putExtra("message", message);
         notificationIntent.putExtra("id", id);
		 notificationIntent.putExtra("color", color);
		 notificationIntent.putExtra("sound", sound == 1);
		 notificationIntent.putExtra("vibrate", vibrate == 1);
		 notificationIntent.putExtra("lights", lights == 1);
		 notificationIntent.putExtra("activity", activity);
		 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, repeatTime , PendingIntent.getBroadcast(a, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	 }
	 
	 @Override
	 public void onReceive(Context context, Intent intent)
	 {
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 String ticker = intent.getStringExtra("ticker");
		 String title = intent.getStringExtra("title");
		 String message= intent.getStringExtra("message");
		 // A missing color reads as 0, and color is applied only on API 21 and later.
		 int color = intent.getIntExtra("color", 0);
		 String activity = intent.getStringExtra("activity");
		 Class<?> cls = null;
		 boolean sound = intent.getBooleanExtra("sound", false);
		 boolean vibrate = intent.getBooleanExtra("vibrate",false);
		 boolean lights = intent.getBooleanExtra("lights", false);
         int id = intent.getIntExtra("id", 0);
         Resources res = context.getResources();
		 try
         {
			 cls = Class.forName(activity);
		 }
         catch (ClassNotFoundException e)
         {
			 e.printStackTrace();
			 // Returning here, before anything is built, means an unknown class name produces no
			 // notification at all.
			 return;
		 }

		 PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls), 0);
		 Notification.Builder mBuilder = new Notification.Builder(context)
			.setContentIntent(pIntent)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(message);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mBuilder.setColor(color);
		}
		// A null or empty ticker leaves the ticker unset rather than setting blank text.
		if (ticker != null && ticker.length() > 0)
		{
			mBuilder.setTicker(ticker);
		}
		 mBuilder.setSmallIcon(R.drawable.notify_icon_small);
		 mBuilder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notify_icon_big));
		 if (sound)
		 {
			 Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 mBuilder.setSound(notificationSound);
		 }
		 if (vibrate)
		 {
			 // The pattern waits 1000 ms, then vibrates for 1000 ms.
			 mBuilder.setVibrate(new long[] {1000,1000});
		 }
		 if (lights)
		 {
			// The LED blinks green, on for 3000 ms and off for 3000 ms.
			mBuilder.setLights(Color.GREEN,3000,3000);
		 }
		 // Posting under the alarm's id means each repeat firing replaces the shown notification
		 // instead of stacking a new one.
		 notificationManager.notify(id, mBuilder.build());
	 }
	 
	 public static void CancelNotification (int id)
	 {
		 final Activity a = UnityPlayer.currentActivity;
		 AlarmManager alarmManager = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		 Intent notificationIntent = new Intent(a, Push.class);
		 // This intent has no extras, but it matches the scheduled one on target class and request
		 // code, so the lookup finds that alarm's PendingIntent and cancels it. A notification
		 // already shown stays up.
		 PendingIntent pi = PendingIntent.getBroadcast(a, id, notificationIntent, 0);
		 alarmManager.cancel(pi);
	 }
	 
	 public static void CancelAll()
	 {
		 NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		 // Removes only the notifications shown by this app; scheduled alarms still fire later.
		 nm.cancelAll();
	 }
}
