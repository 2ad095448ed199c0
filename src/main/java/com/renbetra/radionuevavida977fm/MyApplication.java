package com.renbetra.radionuevavida977fm;

import android.app.Application;
import android.os.Build;

import com.squareup.picasso.Picasso;

public class MyApplication extends Application {
    // Nothing here can look up the network's owner, so this stays false.
    public static boolean THIS_GOOGLE_ISP = false;
    /**
     * Checked once, when the class loads, from the build fingerprint and model strings.
     */
    public static boolean THIS_EMULATOR = Build.FINGERPRINT.startsWith("generic")
            || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");

    @Override
    public void onCreate() {
        super.onCreate();
        // setSingletonInstance throws IllegalStateException once a singleton exists. That is
        // caught so start-up goes on.
        try {
            // Picasso's own content provider may not have run, so its singleton is set here.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier start of the application in this process
        }
    }
}
