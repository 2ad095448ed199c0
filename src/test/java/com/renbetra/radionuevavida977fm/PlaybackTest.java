/*
 * Drives the player through the main screen, the notification and audio focus, then checks the
 * result on the static Services.exoPlayer, the one player all these tests read. Each test first
 * calls launch(), then acts through clicks, pending intents or the focus listener. Effects that
 * arrive later, such as those of a sent pending intent or a grid tap, are awaited with waitFor
 * before asserting. playing() turns the current media item into its stream URL, and the timer
 * tests reuse it.
 */
package com.renbetra.radionuevavida977fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.services.Notification_Service_class;
import com.renbetra.radionuevavida977fm.services.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;

public class PlaybackTest extends AppTest {

    /**
     * Throws a NullPointerException when there is no player or no current media item, so callers
     * wait for Services.exoPlayer to be non-null first.
     */
    static String playing() {
        return Services.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playAndPauseToggleTheStream() {
        launch();
        view(R.id.play_pause_main).performClick();
        assertEquals("http://localhost:8977/stream/nuevavida", playing());
        assertTrue(Services.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, icon(R.id.play_pause_main));
        // The started services are read in start order: the first play starts Services and then
        // Notification_Service_class, and each getNextStartedService call takes one entry off the
        // queue.
        ShadowApplication app = shadowOf(activity.getApplication());
        assertEquals(Services.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(Notification_Service_class.class.getName(), app.getNextStartedService().getComponent().getClassName());

        view(R.id.play_pause_main).performClick();
        assertFalse(Services.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow, icon(R.id.play_pause_main));
    }

    @Test
    public void notificationActionsPauseAndStop() throws Exception {
        launch();
        view(R.id.play_pause_main).performClick();
        // Starting the notification service with ACTION_ENABLE_STICKING must post the notification
        // with id 901 that the asserts below read; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(Notification_Service_class.class,
                new Intent().setAction(Constant.ACTION_ENABLE_STICKING)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(901);
        assertEquals("Radio Nueva Vida 97.7 FM", shadowOf(notification).getContentTitle().toString());
        assertEquals(2, notification.actions.length);

        // Action 0 pauses. The pending intent is delivered asynchronously, so the test waits for
        // playWhenReady to drop before checking that Constant.playpause was cleared as well.
        notification.actions[0].actionIntent.send();
        waitFor(() -> !Services.exoPlayer.getPlayWhenReady());
        assertFalse(Constant.playpause);

        // Playback is resumed with the main toggle so that the stop action at index 1 acts on a
        // playing stream; stop must pause the player, cancel notification 901 and stop the
        // notification service.
        view(R.id.play_pause_main).performClick();
        assertTrue(Services.exoPlayer.getPlayWhenReady());
        notification.actions[1].actionIntent.send();
        waitFor(() -> !Services.exoPlayer.getPlayWhenReady());
        assertNull(shadowOf(manager).getNotification(901));
        assertEquals(Notification_Service_class.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gridTapNextAndPreviousPlayTheirStations() {
        launch();
        grid().getChildAt(2).performClick();
        // The player may only exist after the grid tap has been handled, so the test waits for it
        // before reading the stream URL.
        waitFor(() -> Services.exoPlayer != null);
        assertEquals("http://localhost:8977/stream/palabra", playing());
        // Next from the palabra station moves to nuevavida, and previous comes back to palabra,
        // with playback still on at the end.
        view(R.id.nextplay).performClick();
        waitFor(() -> playing().endsWith("nuevavida"));
        assertEquals("http://localhost:8977/stream/nuevavida", playing());
        view(R.id.previus_play).performClick();
        waitFor(() -> playing().endsWith("palabra"));
        assertEquals("http://localhost:8977/stream/palabra", playing());
        assertTrue(Services.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void audioFocusLossPausesDuckingLowersAndGainResumes() {
        launch();
        view(R.id.play_pause_main).performClick();
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // The listener passed with the last focus request is the one the player side registered;
        // calling it directly stands for the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // Ducking lowers the volume to 0.2, and the later gain restores 1.0 on the same player
        // instance rather than a rebuilt one.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, Services.exoPlayer.getVolume(), 0.001f);
        ExoPlayer ducked = Services.exoPlayer;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertSame(ducked, Services.exoPlayer);
        assertEquals(1f, ducked.getVolume(), 0.001f);
        // A transient loss pauses and a gain resumes, while a permanent loss pauses as well.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(Services.exoPlayer.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Services.exoPlayer.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Services.exoPlayer.getPlayWhenReady());
        // commitNow removes the fragment synchronously, and that removal must abandon audio focus
        // with the very listener it requested focus with.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
    }
}
