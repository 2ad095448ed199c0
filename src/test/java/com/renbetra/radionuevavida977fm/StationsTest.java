/*
 * Covers the station list refresh, the station info that fills the player screen, and the Blur
 * transform. The refresh test points the static Constant.api_url at another port and restores it
 * in finally, because that static value is shared with every later test.
 */
package com.renbetra.radionuevavida977fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renbetra.radionuevavida977fm.Utilities.Blur;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.fragments.Home_fragment;

import org.junit.Test;

public class StationsTest extends AppTest {

    @Test
    public void refreshReplacesTheListAndServerDownKeepsIt() {
        launch();
        Home_fragment fragment = (Home_fragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwipeRefreshLayout swipe = view(R.id.swipe_refresh);
        // The refresh flag is set as a swipe gesture would set it; the fragment clears it when its
        // load ends, which is what waitFor watches.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, grid().getAdapter().getItemCount());

        String api = Constant.api_url;
        // Loading from port 9 is expected to fail; the grid must keep its three stations and the
        // spinner must still stop.
        Constant.api_url = "http://localhost:9/stations.xml";
        try {
            swipe.setRefreshing(true);
            fragment.onRefresh();
            waitFor(() -> !swipe.isRefreshing());
            assertFalse(swipe.isRefreshing());
            assertEquals(3, grid().getAdapter().getItemCount());
        } finally {
            Constant.api_url = api;
        }
    }

    @Test
    public void stationInfoSetsTheStationAndItsPictures() {
        launch();
        ImageView back = view(R.id.back_image), circular = view(R.id.circular_image);
        // Both images load asynchronously, so the test waits until each holds a bitmap drawable.
        waitFor(() -> back.getDrawable() instanceof BitmapDrawable && circular.getDrawable() instanceof BitmapDrawable);
        assertEquals("Radio Nueva Vida 97.7 FM", Constant.station_playing);
        assertEquals("http://localhost:8977/stream/nuevavida", Constant.radioStramUrl);
        assertEquals("http://localhost:8977/station.png", Constant.imageurl);
        assertTrue(back.getDrawable() instanceof BitmapDrawable && circular.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void blurSoftensAnEdgeAndKeepsTheSize() {
        // A 20 by 4 bitmap, black in columns 0 to 9 and white in 10 to 19, gives one sharp
        // vertical edge.
        Bitmap source = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        // After blurring with the argument 3, column 10 mixes in black from its left, so its red
        // channel lies strictly between 0 and 255, while column 0, ten columns from the edge,
        // stays 0; the transform must also recycle its input.
        Bitmap blurred = new Blur(activity, 3).transform(source);
        assertEquals(20, blurred.getWidth());
        assertEquals(4, blurred.getHeight());
        int edge = Color.red(blurred.getPixel(10, 2));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(0, Color.red(blurred.getPixel(0, 2)));
        assertTrue(source.isRecycled());
    }
}
