/*
 * Works only through WidgetClockReceiver's static methods; onUpdate ignores the given manager and
 * ids and draws with a Calendar for the current moment.
 */
package com.quametor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Calendar;

/**
 * The clock widget provider: draws the placed widgets and arms the minute alarm, which
 * WidgetClockReceiver then keeps re-arming; the last removal cancels it.
 */
public class WidgetClock extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Drawing before scheduling shows the time at once rather than at the first alarm.
		WidgetClockReceiver.updateWidgets(context, Calendar.getInstance());
		WidgetClockReceiver.scheduleAlarm(context);
	}

	@Override
	public void onDisabled(Context context) {
		WidgetClockReceiver.cancelAlarm(context);
	}
}
