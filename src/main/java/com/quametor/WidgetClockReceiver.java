/*
 * Updates the digital clock home-screen widgets with the current HH:mm time and chains one-shot
 * alarms to do it again at the next minute. Each broadcast redraws every WidgetClock instance and
 * then calls scheduleAlarm. scheduleAlarm cancels any pending timer PendingIntent and sets a new
 * one for the start of the next minute. cancelAlarm and scheduleAlarm share request code 1 and
 * timerIntent, so they address the same PendingIntent.
 */
package com.quametor;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.kklivewallpaper.meow.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetClockReceiver extends BroadcastReceiver {
	/**
	 * 24-hour hours and minutes, e.g. 09:05 or 21:30.
	 */
	public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static final Intent timerIntent = new Intent(
			"com.quametor.ACTION_TIMER");
	
	@TargetApi(19)
	private static void setExactAlarm(AlarmManager alarmM, int type, long time,
			PendingIntent operation) {

		// From API 19 a plain set may be delivered late in batches, so setExact keeps updates on
		// the minute; it is called only on that branch.
		alarmM.setExact(type, time, operation);
	}

	public static void cancelAlarm(Context context) {
		// The request code 1, timerIntent and FLAG_ONE_SHOT must match scheduleAlarm. With FLAG_NO_CREATE this
		// returns null when no such alarm exists, and then nothing is cancelled.
		PendingIntent operation = PendingIntent.getBroadcast(
				context,
				1,
				timerIntent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		
		if (operation != null) {
			AlarmManager alarmM = (AlarmManager)
					context.getSystemService(Context.ALARM_SERVICE);
			alarmM.cancel(operation);
			operation.cancel(); 
		}
	}

	public static void updateWidgets(Context context, Calendar cal) {

		final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr != null) {
			// With no widgets placed the array is empty and nothing is drawn. Each widget gets a
			// new RemoteViews with only the time text set.
			final int[] appIds = mgr.getAppWidgetIds(new ComponentName(context,
					WidgetClock.class));
			for (int widgetId : appIds) {
				final RemoteViews view = new RemoteViews(
						context.getPackageName(),
						R.layout.digitalclock);
				view.setTextViewText(
						R.id.Time,
						timeFormat.format(cal.getTime()));
				mgr.updateAppWidget(widgetId, view);
			}
		}
	}

 
	public static void scheduleAlarm(Context context) {
		
		Calendar time = Calendar.getInstance();
		// Rounds up to the next whole minute: 10:42:37.500 becomes 10:43:00.000, so the display
		// changes as the minute turns.
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.add(Calendar.MINUTE, 1);
		
		AlarmManager alarmM = (AlarmManager)
				context.getSystemService(Context.ALARM_SERVICE);
		// The old alarm is cancelled first so that only one timer is pending.
		cancelAlarm(context);
		
		PendingIntent operation = PendingIntent.getBroadcast(
				context,
				1,
				timerIntent,
				PendingIntent.FLAG_ONE_SHOT);
		
		if(Build.VERSION.SDK_INT>=19){
			// RTC does not wake the device, so a sleeping device gets the update when it next
			// wakes.
			setExactAlarm(alarmM,AlarmManager.RTC,time.getTimeInMillis(),operation);
		}
		else{
			alarmM.set(AlarmManager.RTC,
					time.getTimeInMillis(),
					operation);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final Calendar cal = Calendar.getInstance();
		
		
		updateWidgets(context, cal);
		
		// Rescheduling on every receive keeps the one-shot chain going.
		scheduleAlarm(context);
	}
}
