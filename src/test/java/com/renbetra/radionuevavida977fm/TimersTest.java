/*
 * Checks the sleep timer and the wake-up alarm, both of which schedule their work through
 * AlarmManager. Each test builds the timer screen as its own activity next to the launched player.
 * It reads the scheduled alarm from the shadow alarm manager, fires its pending operation by hand,
 * and then checks the effect on Services.exoPlayer and the static Constant state.
 */
package com.renbetra.radionuevavida977fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.services.Services;
import com.renbetra.radionuevavida977fm.sleeptimer.MainActivity;
import com.renbetra.radionuevavida977fm.wakeup.MainActivityalarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TimersTest extends AppTest {

    /**
     * Shadow of the launched activity's alarm manager, whose scheduled alarms the tests inspect.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void sleepTimerStopsPlaybackAfterTheMinutesAndRefusesAnEmptyEntry() throws Exception {
        launch();
        view(R.id.play_pause_main).performClick();
        Activity timer = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting with the minutes field empty shows a toast and schedules nothing.
        timer.findViewById(R.id.start).performClick();
        assertEquals("Enter the minutes first", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().getNextScheduledAlarm());

        ((EditText) timer.findViewById(R.id.minutes)).setText("5");
        long now = System.currentTimeMillis();
        timer.findViewById(R.id.start).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Five minutes is 5 * 60000 = 300000 ms after the click; less than a second of slack
        // covers the time between reading now and the click.
        assertTrue(Math.abs(now + 5 * 60000 - alarm.getTriggerAtMs()) < 1000);
        // Firing the alarm must pause playback, turn the main toggle back to the play icon and
        // remove notification 901.
        alarm.operation.send();
        waitFor(() -> !Constant.playpause);
        assertFalse(Services.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow, icon(R.id.play_pause_main));
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(901));
    }

    @Test
    public void wakeUpAlarmPlaysTheLastStationAtTheNextSuchTime() throws Exception {
        launch();
        Activity screen = Robolectric.buildActivity(MainActivityalarm.class).setup().get();
        // No station has been played yet, so setting the alarm schedules nothing.
        screen.findViewById(R.id.set_alarm).performClick();
        assertNull(alarms().getNextScheduledAlarm());

        // The tap makes musica the last station played; the player is released further down, so
        // the alarm itself has to start it again.
        grid().getChildAt(1).performClick();
        waitFor(() -> Services.exoPlayer != null);
        view(R.id.play_pause_main).performClick();
        // A time one minute before now has already passed today, so the alarm must go to that time
        // tomorrow: at 10:30 the picker gets 10:29 and the trigger is 10:29 the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, -1);
        TimePicker picker = screen.findViewById(R.id.time_picker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        screen.findViewById(R.id.set_alarm).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        at.add(Calendar.DAY_OF_MONTH, 1);
        // Dividing by 60000 compares whole minutes, since the picker sets no seconds while at
        // keeps the current ones.
        assertEquals(at.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Releasing and clearing the player makes the alarm build a new one, which the wait below
        // detects.
        Services.exoPlayer.release();
        Services.exoPlayer = null;
        alarm.operation.send();
        waitFor(() -> Services.exoPlayer != null);
        assertEquals("http://localhost:8977/stream/musica", PlaybackTest.playing());
        assertTrue(Services.exoPlayer.getPlayWhenReady());
    }
}
