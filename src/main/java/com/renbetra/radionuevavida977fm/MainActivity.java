/*
 * Places Home_fragment as the whole screen and passes volume key presses to its static handler
 * instead of the default key handling.
 */
package com.renbetra.radionuevavida977fm;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.renbetra.radionuevavida977fm.fragments.Home_fragment;

/** The launcher activity: shows the player and hands the volume keys to it. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means a recreation, where the fragment manager restores the fragment
        // itself; replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Home_fragment()).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Home_fragment.onKeyDown(keyCode);
            // Returning true consumes the key, so super.onKeyDown and its default volume handling
            // never run for these two codes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
