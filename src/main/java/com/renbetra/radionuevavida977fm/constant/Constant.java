package com.renbetra.radionuevavida977fm.constant;

import android.os.Environment;

public class Constant {
    // The station server; the stand-in in stubs/ serves on this port of the same machine.
    public static String api_url = "http://localhost:8977/stations.xml";
    public static String NEWRADIOURL = "http://localhost:8977/station.json";

    /**
     * Null until a station is chosen; playStation sets all four together.
     */
    public static String station_playing, streamurl, radioStramUrl, imageurl;
    // "name|image url|stream url" of the last played station, for the wake-up alarm.
    public static String alarm_string;

    public static boolean playpause = false;
    /**
     * volatile: a write on one thread is seen by reads on any other.
     */
    public static volatile boolean isrecording = false;
    public static boolean playpauseRecording = false;

    public static final String ACTION_ENABLE_STICKING = "com.renbetra.radionuevavida977fm.ENABLE_STICKING";
    public static final String Stop_Not = "com.renbetra.radionuevavida977fm.STOP";

    /**
     * Worked out once, when the class loads. Tests assign it to send recordings elsewhere.
     */
    public static String DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            + "/RadioNuevaVida";
}
