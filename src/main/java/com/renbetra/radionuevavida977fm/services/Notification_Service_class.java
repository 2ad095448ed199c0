/*
 * Posts the player notification from a foreground service, building it from Constant's fields on
 * each start command, so a fresh start is what updates its icon, title and actions after the
 * playback state changes. Both actions are broadcasts limited to this package: one is the
 * play/pause action that Home_fragment's receiver handles, the other the stop action that the
 * sleep timer also sends.
 */
package com.renbetra.radionuevavida977fm.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renbetra.radionuevavida977fm.R;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.fragments.Home_fragment;

/** Shows the playing station as notification 901, with play/pause and stop actions. */
public class Notification_Service_class extends Service {
    private static final String CHANNEL = "radio";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android O; creating one again with the same id
        // does not reset the existing channel, so doing it on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(Constant.playpause ? R.drawable.ic_play_arrow : R.drawable.ic_pause)
                .setContentTitle(Constant.station_playing)
                .setContentText(getString(R.string.app_name))
                .setOngoing(Constant.playpause)
                .addAction(Constant.playpause ? R.drawable.ic_pause : R.drawable.ic_play_arrow,
                        Constant.playpause ? "Pause" : "Play", broadcast(Home_fragment.RECIEVER_NOTI_PLAYPAUSE))
                .addAction(R.drawable.ic_pause, "Stop", broadcast(Constant.Stop_Not));
        // Reusing id 901 on every start replaces the one notification instead of posting another.
        startForeground(901, builder.build());
        // START_NOT_STICKY: if the process is killed, the system does not restart this service on
        // its own.
        return START_NOT_STICKY;
    }

    private PendingIntent broadcast(String action) {
        // The action's hashCode as request code keeps the two PendingIntents apart, and setPackage
        // limits delivery to this app's receivers.
        return PendingIntent.getBroadcast(this, action.hashCode(), new Intent(action).setPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
