/*
 * Launches the app and checks the first screen: the station title, the play icon on the main
 * toggle, and three stations in the grid, the third named Nueva Vida Palabra.
 */
package com.renbetra.radionuevavida977fm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsThePlayerAndItsStations() {
        launch();
        assertEquals("Radio Nueva Vida 97.7 FM", ((TextView) view(R.id.radio_name)).getText().toString());
        assertEquals(R.drawable.ic_play_arrow, icon(R.id.play_pause_main));
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals("Nueva Vida Palabra", ((TextView) grid().getChildAt(2).findViewById(R.id.station_name)).getText().toString());
    }
}
