/*
 * Base for Robolectric tests that run the app against the local station server. The server is
 * started once per test class, a bind failure being taken to mean it already runs; before each
 * test Constant's and Home_adapter's statics are reset, and after it the shared player is
 * released, since static state would otherwise carry from one test into the next. launch builds
 * the activity and waits until three stations are shown and a stream address has been set.
 */
package com.renbetra.radionuevavida977fm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetra.radionuevavida977fm.adapters.Home_adapter;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.services.Services;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import station.StationServer;

/** Starts the station stand-in and the launcher activity, as a user opens the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @BeforeClass
    public static void serve() throws Exception {
        try {
            StationServer.start(StationServer.PORT);
        } catch (BindException alreadyServing) {
            // started by an earlier test class
        }
    }

    @Before
    public void reset() {
        Constant.playpause = Constant.isrecording = Constant.playpauseRecording = false;
        Constant.alarm_string = Constant.station_playing = Constant.streamurl = Constant.radioStramUrl = null;
        Home_adapter.position = 0;
    }

    @After
    public void release() {
        if (Services.exoPlayer != null) {
            Services.exoPlayer.release();
            // Clearing the field after release makes later tests see no player at all instead of a
            // released one.
            Services.exoPlayer = null;
        }
    }

    protected void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three children matches the three stations the server lists; a set radioStramUrl shows
        // that a station was chosen at start.
        waitFor(() -> grid().getChildCount() == 3 && Constant.radioStramUrl != null);
    }

    protected RecyclerView grid() {
        return activity.findViewById(R.id.recycler_main);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected int icon(int id) {
        // getCreatedFromResId gives the drawable resource an ImageView shows, which lets tests
        // tell the play icon from the pause icon.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper, with the clock moving, until the condition holds or 10 s pass. */
    protected static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the 10 s limit; advancing the looper's clock runs delayed
        // posts, while the real sleep gives background threads, such as network loads, time to
        // finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final check left queued; on timeout the loop ends silently
        // and the caller's own assertions fail.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
