/*
 * Holds the single shared ExoPlayer in a static field. initialize releases any earlier player
 * before building one for the new URL, so this field never leaves two streams playing, and pausefm
 * does nothing while no player has been built. The service itself does no work beyond asking,
 * through START_STICKY, to be restarted if its process is killed.
 */
package com.renbetra.radionuevavida977fm.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

/** Keeps the app alive while the radio plays; the player itself is the static exoPlayer. */
public class Services extends Service {
    public static ExoPlayer exoPlayer;

    public static void initialize(Context context, String url) {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // The application context keeps the player from holding a destroyed activity in memory.
        exoPlayer = new ExoPlayer.Builder(context.getApplicationContext()).build();
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    public static void pausefm() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
