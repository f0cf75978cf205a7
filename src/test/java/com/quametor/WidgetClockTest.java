/*
 * Tests the WidgetClock app widget under Robolectric. Placing the widget fills its Time text and
 * schedules one RTC alarm at the next minute boundary. Firing that alarm refreshes the text and
 * schedules the next one, and onDisabled cancels the alarm.
 */
package com.quametor;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /** The widget shows HH:mm of a time between before and now, and the alarm is at the minute after it. */
    private void assertTicked(int id, long before) {
        long now = System.currentTimeMillis();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        TextView time = widgets.getViewFor(id).findViewById(R.id.Time);
        assertTrue(Arrays.asList(hhmm.format(before), hhmm.format(now)).contains(time.getText().toString()));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Exactly one alarm may be pending, so rescheduling must replace the earlier alarm rather
        // than add another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC, alarm.type);
        // Next minute boundary: for before = 125000 ms, 125000 - 5000 + 60000 = 180000.
        assertTrue(alarm.triggerAtTime == before - before % 60000 + 60000 || alarm.triggerAtTime == now - now % 60000 + 60000);
    }

    @Test
    public void placedWidgetShowsTimeAndTicksEachMinuteUntilDisabled() {
        long before = System.currentTimeMillis();
        int id = widgets.createWidget(WidgetClock.class, R.layout.digitalclock);
        assertTicked(id, before);

        // Blanks the Time text first, so text that appears after the alarm proves that the alarm
        // updated the widget.
        RemoteViews blank = new RemoteViews(context.getPackageName(), R.layout.digitalclock);
        blank.setTextViewText(R.id.Time, "");
        AppWidgetManager.getInstance(context).updateAppWidget(id, blank);
        before = System.currentTimeMillis();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the main-looper work queued by the fired alarm's broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTicked(id, before);

        widgets.getAppWidgetProviderFor(id).onDisabled(context);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
