/*
 * Decodes the station from the alarm intent's "station" extra, stores it in Constant, rebuilds the
 * shared player on its stream and starts both the keep-alive service and the notification service.
 * playpause is set to true before the notification service starts, so the notification is built in
 * its playing state.
 */
package com.renbetra.radionuevavida977fm.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.services.Notification_Service_class;
import com.renbetra.radionuevavida977fm.services.Services;

/** Fired by the wake-up alarm: plays the station it carries, as Home_fragment.playoneradio does. */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must split on "|" into at least three parts or the array reads below throw; a
        // missing extra throws NullPointerException here.
        String[] station = intent.getStringExtra("station").split("\\|");
        Constant.station_playing = station[0];
        Constant.imageurl = station[1];
        Constant.streamurl = station[2];
        Constant.radioStramUrl = station[2];
        Services.initialize(context, Constant.radioStramUrl);
        Constant.playpause = true;
        context.startService(new Intent(context, Services.class).setAction(Constant.ACTION_ENABLE_STICKING));
        context.startService(new Intent(context, Notification_Service_class.class).setAction(Constant.ACTION_ENABLE_STICKING));
    }
}
