/*
 * Drives the player screen's controls through Robolectric and checks what they do: the volume bar
 * and keys against the shadow AudioManager, recording against files on disk and the media-scan
 * broadcast, sharing against the started chooser, and the popup menu against started activities
 * and the player's stream. Each test calls launch first, since AppTest's reset and release clear
 * only shared state.
 */
package com.renbetra.radionuevavida977fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import com.renbetra.radionuevavida977fm.Utilities.CircularSeekBar;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.services.Services;
import com.renbetra.radionuevavida977fm.sleeptimer.MainActivity;
import com.renbetra.radionuevavida977fm.wakeup.MainActivityalarm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ControlsTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void barAndVolumeKeysSetTheMusicVolumeWithinTheBarsRange() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Set before launch, so the screen reads 25 as the music stream's maximum and gives it to
        // the bar.
        shadowOf(audio).setStreamMaxVolume(25);
        launch();
        CircularSeekBar bar = view(R.id.circularSeekBar);
        assertEquals(25, bar.getMax());
        // a touch at the bar's bottom is half way round from the top
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        // Half a turn of 25 is 12.5, rounded to 13, and the music volume follows the bar's
        // progress.
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Fifteen presses up from 13 would pass 25, so ending at 25 shows the keys stop at the
        // bar's max.
        for (int i = 0; i < 15; i++) {
            key(KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertEquals(25, bar.getProgress());
        assertEquals(25, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Thirty presses down from 25 overshoot zero, showing the volume stops at 0.
        for (int i = 0; i < 30; i++) {
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void recordSavesTheStreamUntilStopAndRefusesOtherwise() throws Exception {
        launch();
        view(R.id.record).performClick();
        // Without the storage permission the first click asks for permissions, the third one
        // requested being storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted but nothing playing, recording is refused with a toast.
        view(R.id.record).performClick();
        assertEquals("Play Music Track First", ShadowToast.getTextOfLatestToast());

        // The test never creates this directory, so its listing stays null until recording has
        // made it.
        Constant.DOWNLOAD_PATH = folder.getRoot() + "/recordings";
        view(R.id.play_pause_main).performClick();
        view(R.id.record).performClick();
        File dir = new File(Constant.DOWNLOAD_PATH);
        // Waits until a single file has grown past 1000 bytes, so the comparison below has data to
        // compare.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 1000);
        view(R.id.play_pause_main).performClick();
        // Play/pause is refused with a toast while a recording runs.
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
        view(R.id.stop_recor).performClick();
        File recording = dir.listFiles()[0];
        assertTrue(recording.getName().endsWith(".mp3"));
        byte[] stream = Files.readAllBytes(new File("stubs/station/radio.mp3").toPath());
        // The recording's first 1000 bytes equal the served file's, so the stream is saved byte
        // for byte from its start.
        assertArrayEquals(Arrays.copyOf(stream, 1000), Arrays.copyOf(Files.readAllBytes(recording.toPath()), 1000));
        // After stop, the app broadcasts a media scan whose data path names the recording.
        waitFor(() -> !sent().isEmpty() && last().getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        assertEquals(recording.getPath(), last().getData().getPath());

        // a stop before the streams are open, then a stream that ends: each ends the recording
        int scans = sent().size();
        view(R.id.record).performClick();
        view(R.id.stop_recor).performClick();
        // Counting broadcasts against scans shows that each ending sends exactly one more scan.
        waitFor(() -> sent().size() > scans);
        // An image address as the stream gives a finite download, so this recording ends when the
        // data runs out.
        Constant.streamurl = "http://localhost:8977/station.png";
        view(R.id.record).performClick();
        // This second new broadcast comes with no stop pressed, from the stream ending.
        waitFor(() -> sent().size() > scans + 1);
        String saved = last().getData().getPath();
        view(R.id.stop_recor).performClick();
        // The saved size equals the served image's size, so all of the finite stream was kept.
        assertEquals(new File("stubs/station/station.png").length(), new File(saved).length());
    }

    private List<Intent> sent() {
        // Every broadcast the application has sent during the test, oldest first; last() returns
        // the newest.
        return shadowOf(activity.getApplication()).getBroadcastIntents();
    }

    private Intent last() {
        return sent().get(sent().size() - 1);
    }

    @Test
    public void shareOffersTheStoreLink() {
        launch();
        view(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the store's details path with this app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.renbetra.radionuevavida977fm"));
    }

    @Test
    public void menuEntriesDoWhatTheirButtonsDo() {
        launch();
        view(R.id.menu_player).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction runs the item's handler as a tap on it would.
        popup.getMenu().performIdentifierAction(R.id.sleep, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        popup.getMenu().performIdentifierAction(R.id.alam, 0);
        assertEquals(MainActivityalarm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        popup.getMenu().performIdentifierAction(R.id.nextplay, 0);
        // From the first station, next plays the second, whose stream path ends in musica.
        waitFor(() -> Services.exoPlayer != null);
        assertEquals("http://localhost:8977/stream/musica", PlaybackTest.playing());
        popup.getMenu().performIdentifierAction(R.id.prevplay, 0);
        // Waits on the address itself, because exoPlayer is already non-null from the step before.
        waitFor(() -> PlaybackTest.playing().endsWith("nuevavida"));
        assertEquals("http://localhost:8977/stream/nuevavida", PlaybackTest.playing());
    }
}
