/*
 * Launches the app against the local station server, waits until both station pictures have loaded
 * as bitmaps, then prints the station name, whether the play button shows play or pause, both
 * pictures' sizes and the name of each listed station. It asserts nothing; the printed output is
 * the example.
 */
package com.renbetra.radionuevavida977fm;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** The README's start: opens the app against the station stand-in and prints what it shows. */
public class LaunchExample extends AppTest {

    @Test
    public void start() {
        launch();
        ImageView back = view(R.id.back_image), circular = view(R.id.circular_image);
        // Waits until both views hold bitmap drawables, so picture() reports the loaded images'
        // sizes.
        waitFor(() -> back.getDrawable() instanceof BitmapDrawable && circular.getDrawable() instanceof BitmapDrawable);
        System.out.println("radio: " + ((TextView) view(R.id.radio_name)).getText()
                + "\nplay button: " + (icon(R.id.play_pause_main) == R.drawable.ic_play_arrow ? "play" : "pause")
                + "\nstation pictures: " + picture(circular) + " (circular), " + picture(back) + " (blurred background)");
        for (int i = 0; i < grid().getChildCount(); i++) {
            System.out.println("station " + (i + 1) + ": "
                    + ((TextView) grid().getChildAt(i).findViewById(R.id.station_name)).getText());
        }
    }

    private static String picture(ImageView image) {
        // Width by height of the drawable the ImageView currently holds, e.g. "200x200".
        return image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight();
    }
}
