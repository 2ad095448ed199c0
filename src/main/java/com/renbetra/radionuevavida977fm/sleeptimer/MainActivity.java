/*
 * Reads whole minutes from a text field and sets a wall-clock alarm that sends the notification's
 * stop broadcast that many minutes from now, then shows the stop time in the user's time format.
 * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so a new timer
 * replaces the earlier alarm rather than adding a second.
 */
package com.renbetra.radionuevavida977fm.sleeptimer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetra.radionuevavida977fm.R;
import com.renbetra.radionuevavida977fm.constant.Constant;

/** Sleep timer: after the entered minutes, playback stops as the notification's stop does. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);
        EditText minutes = findViewById(R.id.minutes);
        TextView status = findViewById(R.id.status);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = minutes.getText().toString().trim();
                // Empty or zero input is refused with a toast; text that is not an integer, or too
                // large for one, makes parseInt throw.
                if (text.isEmpty() || Integer.parseInt(text) == 0) {
                    Toast.makeText(MainActivity.this, "Enter the minutes first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The long literal makes the product long, so large minute counts cannot overflow
                // int; e.g. 30 minutes gives now plus 1,800,000 ms.
                long at = System.currentTimeMillis() + Integer.parseInt(text) * 60000L;
                // RTC_WAKEUP below counts in wall-clock time and wakes the device when it fires.
                PendingIntent stop = PendingIntent.getBroadcast(MainActivity.this, 0,
                        new Intent(Constant.Stop_Not).setPackage(getPackageName()),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, stop);
                status.setText("Playback stops at " + DateFormat.getTimeFormat(MainActivity.this).format(at));
            }
        });
    }
}
