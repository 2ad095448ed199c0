/*
 * Turns the picker's hour and minute into the next moment with that clock time, today if it is
 * still ahead and tomorrow otherwise, and schedules an exact alarm that delivers
 * Constant.alarm_string to AlarmReceiver. Nothing is scheduled while alarm_string is null, that is
 * before any station has been played. A fixed request code with FLAG_UPDATE_CURRENT makes each new
 * alarm replace the last one.
 */
package com.renbetra.radionuevavida977fm.wakeup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renbetra.radionuevavida977fm.R;
import com.renbetra.radionuevavida977fm.constant.Constant;

import java.util.Calendar;

/** Wake-up alarm: at the chosen time the last played station starts playing. */
public class MainActivityalarm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        TimePicker timePicker = findViewById(R.id.time_picker);
        TextView status = findViewById(R.id.status);
        findViewById(R.id.set_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.alarm_string == null) {
                    status.setText("Play a station first: the alarm plays the last one played");
                    return;
                }
                Calendar at = Calendar.getInstance();
                at.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                at.set(Calendar.MINUTE, timePicker.getMinute());
                // Zeroing seconds and milliseconds makes the alarm fire on the minute; e.g. at
                // 07:30:45 choosing 07:30 gives 07:30:00, which is already past, so it moves to
                // the next day.
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                // The equal case also moves to tomorrow, so a time of exactly now is never
                // scheduled.
                if (at.getTimeInMillis() <= System.currentTimeMillis()) {
                    at.add(Calendar.DAY_OF_MONTH, 1);
                }
                Intent intent = new Intent(MainActivityalarm.this, AlarmReceiver.class)
                        .putExtra("station", Constant.alarm_string);
                // setExactAndAllowWhileIdle, below, fires at the set time even in Doze, where
                // plain set may be deferred.
                PendingIntent wake = PendingIntent.getBroadcast(MainActivityalarm.this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) getSystemService(ALARM_SERVICE))
                        .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), wake);
                status.setText("Alarm set for " + DateFormat.getTimeFormat(MainActivityalarm.this).format(at.getTime()));
            }
        });
    }
}
