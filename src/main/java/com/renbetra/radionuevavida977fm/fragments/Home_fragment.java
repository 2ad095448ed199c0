/*
 * Runs the main radio player screen: it loads a station list as XML into a two-column grid,
 * fetches the featured stream's details as JSON, and plays, pauses, switches or records that
 * stream. Playback state lives in static fields of Constant and Services, shared with the adapter,
 * the notification service and broadcasts. The buttons, notification actions and audio focus
 * changes all funnel into handle_playpause, play or Services.pausefm, and each then sets the play
 * icon to match. Recording copies raw stream bytes on a background task until the stream ends or
 * the recording flag is cleared. onCreateView must run first, because it binds every view, sizes
 * the volume bar, registers the receiver and requests audio focus, and onDestroy releases the
 * receiver and focus.
 */
package com.renbetra.radionuevavida977fm.fragments;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.renbetra.radionuevavida977fm.AppInterstitialAd;
import com.renbetra.radionuevavida977fm.MyApplication;
import com.renbetra.radionuevavida977fm.R;
import com.renbetra.radionuevavida977fm.Utilities.Blur;
import com.renbetra.radionuevavida977fm.Utilities.CircularSeekBar;
import com.renbetra.radionuevavida977fm.adapters.Home_adapter;
import com.renbetra.radionuevavida977fm.constant.Constant;
import com.renbetra.radionuevavida977fm.constant.HttpHandler;
import com.renbetra.radionuevavida977fm.model_class.Model_class;
import com.renbetra.radionuevavida977fm.services.Notification_Service_class;
import com.renbetra.radionuevavida977fm.services.Services;
import com.renbetra.radionuevavida977fm.sleeptimer.MainActivity;
import com.renbetra.radionuevavida977fm.wakeup.MainActivityalarm;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Also serves as the pull-to-refresh listener, so each swipe downloads and parses the station XML
 * again.
 */
public class Home_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stations from the last XML parse. ParseXML clears and refills it, the adapter is built over
     * it, and next and previous wrap their index around its size.
     */
    ArrayList<Model_class> mylist = new ArrayList<>();
    RecyclerView recycler_main;

    SwipeRefreshLayout swipe_refresh;

    FragmentActivity fragmentActivity;

    TextView radio_name,radio_name2,song_name,song_name2;

    ImageButton nextplay,previus_play;

    ImageView menu_player,back_image,alarm,play_pause_main,sleep_timer,iv_share,record,iv_favourite;

    PlayPause reciever_playpause;

    LinearLayout player_icon_lay;

    RelativeLayout conatiner;

    CircleImageView circular_image;

    /**
     * Action of the broadcast that toggles play and pause; PlayPause listens for it.
     */
    public static String RECIEVER_NOTI_PLAYPAUSE = "play_play_reciever";

    /**
     * Static so that the static onKeyDown can reach it; assignid rebinds it each time a view is
     * created. Its progress is the music stream volume index, from 0 to the stream maximum.
     */
    public static CircularSeekBar circularSeekBar;
    public static TextView textstart,textend;

    RelativeLayout stop_recor,timingas;

    /**
     * Requested at runtime with request code 200 when the record button finds write permission
     * missing.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Written by RecordTask on its worker thread and closed by the stop button on the UI thread;
     * volatile so the UI thread sees the streams the task opened.
     */
    volatile FileOutputStream fileOutputStream;
    volatile InputStream inputStream;
    /**
     * Set by volumeset. The volume bar listener writes through it and onDestroy uses it to abandon
     * focus, so both depend on volumeset having succeeded.
     */
    private AudioManager audioManager = null;
    /**
     * Permanent and transient loss pause only when Constant.playpause says the stream is playing,
     * then set the play icon and restart the notification service so it shows the paused state. A
     * duck lowers the volume to 20%, and regaining focus restores it.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    Log.d("wdvhs", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK" + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS: {
                            Log.d("wdvhs", "AUDIOFOCUS_LOSS");
                            if (Services.exoPlayer != null) {
                                // Constant.playpause stays true here, unlike in handle_playpause,
                                // so a later AUDIOFOCUS_GAIN still sees the stream as one to
                                // resume rather than one the user paused.
                                if (Constant.playpause) {
                                    Services.pausefm();
                                    play_pause_main.setImageResource(R.drawable.ic_play_arrow);
                                    Intent it = new Intent(getActivity(), Notification_Service_class.class);
                                    it.setAction(Constant.ACTION_ENABLE_STICKING);
                                    getActivity().startService(it);
                                }
                            }
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                            Log.d("wdvhs", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            if (Services.exoPlayer != null) {
                                Services.exoPlayer.setVolume(0.2f); //lower the volume while ducking
                            }
                            break;
                        }
                        // Handled exactly like a permanent loss: the stream is paused and resumes
                        // only through the gain case.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                            Log.d("wdvhs", "AUDIOFOCUS_LOSS_TRANSIENT");
                            if (Services.exoPlayer != null) {
                                if (Constant.playpause) {
                                    Services.pausefm();
                                    play_pause_main.setImageResource(R.drawable.ic_play_arrow);
                                    Intent it = new Intent(getActivity(), Notification_Service_class.class);
                                    it.setAction(Constant.ACTION_ENABLE_STICKING);
                                    getActivity().startService(it);

                                }
                            }

                            break;
                        }
                        case AudioManager.AUDIOFOCUS_GAIN: {
                            Log.d("wdvhs", "AUDIOFOCUS_GAIN");
                            if (Services.exoPlayer != null) {
                                // A duck only lowered the volume; a paused stream restarts
                                // through play(), which may show an interstitial first.
                                Services.exoPlayer.setVolume(1f);
                                if (Constant.playpause && !Services.exoPlayer.getPlayWhenReady()) {
                                    play();
                                }
                            }
                            break;
                        }
                    }
                }
            };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getActivity();
        }
    }

    /**
     * assignid has to run before volumeset and before any listener is attached, since all of them
     * use the views it binds. callgetRadioUrlApi fills the Constant stream fields that
     * playoneradio later reads. The initial icon comes from the static Constant.playpause because
     * playback state can outlive this view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home_play, container, false);
        assignid(layout);
        AppInterstitialAd.getInstance().init(getActivity());
        volumeset();
        callgetRadioUrlApi();
        RegisterReciever();
        if (Constant.playpause) {
            play_pause_main.setImageResource(R.drawable.ic_pause);
        } else {
            play_pause_main.setImageResource(R.drawable.ic_play_arrow);
        }
        // Each popup entry forwards to the matching button through callOnClick, so the menu and
        // the buttons share one handler.
        menu_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), menu_player);
                popupMenu.inflate(R.menu.menumauin);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.sleep:
                                sleep_timer.callOnClick();
                                break;
                            case R.id.nextplay:
                                nextplay.callOnClick();
                                break;
                            case R.id.alam:
                                alarm.callOnClick();
                                break;
                            case R.id.prevplay:
                                previus_play.callOnClick();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        // Wraps forward through the list: with 5 stations and Home_adapter.position at 4, (4 + 1)
        // % 5 gives 0. An empty list does nothing.
        nextplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mylist.isEmpty()) {
                    Home_adapter.playStation(getActivity(), mylist, (Home_adapter.position + 1) % mylist.size());
                }
            }
        });
        // Adding the size before the modulo keeps the operand non-negative, since Java's % keeps
        // the dividend's sign: with 5 stations and position 0, (0 - 1 + 5) % 5 gives 4 instead of
        // -1.
        previus_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mylist.isEmpty()) {
                    Home_adapter.playStation(getActivity(), mylist, (Home_adapter.position - 1 + mylist.size()) % mylist.size());
                }
            }
        });
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivityalarm.class);
                startActivity(intent);
            }
        });

        stop_recor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    record.setVisibility(View.VISIBLE);
                    stop_recor.setVisibility(View.INVISIBLE);
                    // Clearing the flag before closing the streams lets RecordTask's loop stop on
                    // its next read even if the closes below throw.
                    Constant.isrecording = false;
                    // These fields are set by RecordTask on its worker thread; if the stop button
                    // is tapped before that task opens them, they are null, the catch below
                    // swallows the resulting exception and the task closes them on seeing the flag.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    Toast.makeText(getActivity(), "Recording Done", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        sleep_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        play_pause_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handle_playpause();
            }
        });
        // Shares a plain-text message with the store link for this package through a chooser. Any
        // failure, such as no app handling the share, is ignored.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String sAux;
                    sAux = "\nTry This Music application, It's Awesome \n\n";
                    String appPackage = "com.renbetra.radionuevavida977fm";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + appPackage + "\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "Share By"));
                } catch (Exception e) {
                }
            }
        });

        // The dial's progress is written straight in as the STREAM_MUSIC volume index. Flags of 0
        // keep the system volume panel from appearing.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                Log.d("progresschange", progress + "");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        record.setOnClickListener(new RecordClickListener());

        // Focus is requested for music once per view creation and abandoned in onDestroy;
        // changes are delivered to focusChangeListener below.
        AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


        return layout;
    }


    /**
     * Any earlier receiver is unregistered before a new one is made, so a second onCreateView does
     * not leave a stale receiver behind. The same receiver is registered for both the play/pause
     * and the stop action.
     */
    private void RegisterReciever() {
        if (reciever_playpause != null) {
            getActivity().unregisterReceiver(reciever_playpause);
        }
        reciever_playpause = new PlayPause();
        getActivity().registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
        getActivity().registerReceiver(reciever_playpause, new IntentFilter(Constant.Stop_Not));
    }

    /**
     * Binds the views, sets up the two-column vertical grid and starts the station XML download.
     * The download's result comes back later on the main thread, after all the views below are
     * bound. The timing row is hidden and the player icons are shown.
     */
    private void assignid(View layout) {
        player_icon_lay = layout.findViewById(R.id.player_icon_lay);

        recycler_main = layout.findViewById(R.id.recycler_main);
        swipe_refresh = layout.findViewById(R.id.swipe_refresh);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentActivity, 2, RecyclerView.VERTICAL, false);
        recycler_main.setLayoutManager(gridLayoutManager);

        GetXMLFromServer getXMLFromServer = new GetXMLFromServer();
        getXMLFromServer.execute();
        swipe_refresh.setOnRefreshListener(this);


        radio_name = layout.findViewById(R.id.radio_name);

        radio_name2 = layout.findViewById(R.id.radio_name2);
        song_name = layout.findViewById(R.id.song_name);
        song_name2 = layout.findViewById(R.id.song_name2);

        nextplay = layout.findViewById(R.id.nextplay);

        back_image = layout.findViewById(R.id.back_image);
        alarm = layout.findViewById(R.id.alarm);

        play_pause_main = layout.findViewById(R.id.play_pause_main);
        sleep_timer = layout.findViewById(R.id.sleep_timer);
        iv_share = layout.findViewById(R.id.iv_share);
        record = layout.findViewById(R.id.record);
        iv_favourite = layout.findViewById(R.id.iv_favourite);
        previus_play = layout.findViewById(R.id.previus_play);
        circular_image = layout.findViewById(R.id.circular_image);
        circularSeekBar = layout.findViewById(R.id.circularSeekBar);
        stop_recor = layout.findViewById(R.id.stop_recor);
        menu_player = layout.findViewById(R.id.menu_player);
        conatiner = layout.findViewById(R.id.conatiner);
        timingas = layout.findViewById(R.id.timingas);
        textstart = layout.findViewById(R.id.textstart);
        textend = layout.findViewById(R.id.textend);
        timingas.setVisibility(View.GONE);
        player_icon_lay.setVisibility(View.VISIBLE);

    }


    /**
     * Stores the activity before onCreateView runs, so the grid layout manager, adapter and Volley
     * queue always get a non-null context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);

    }

    /**
     * A new task each time, since an AsyncTask instance can be executed only once.
     */
    @Override
    public void onRefresh() {
        GetXMLFromServer getXMLFromServer = new GetXMLFromServer();
        getXMLFromServer.execute();
    }

    /**
     * Walks the pull-parser events and adds one Model_class for each start tag named station in
     * any letter case, built from its name, link and image attributes. For example, a station tag
     * with name A, link u and image i adds one entry (A, u, i), and other tags are skipped. The
     * adapter is rebuilt after each station so the grid shows the list so far.
     */
    public void ParseXML(String result) {

        mylist.clear();
        swipe_refresh.setRefreshing(true);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        // A null namespace reads unprefixed attributes. These are read for every
                        // tag, and an attribute the tag lacks gives null.
                        String name_station = xpp.getAttributeValue(null, "name");
                        String imageurl = xpp.getAttributeValue(null, "image");
                        String link = xpp.getAttributeValue(null, "link");
                        if (name.equalsIgnoreCase("station")) {

                            mylist.add(new Model_class(name_station, link, imageurl));
                            Log.d("parsexml", "size" + mylist.size());
                            Home_adapter home_adapter = new Home_adapter(fragmentActivity, mylist);
                            recycler_main.setAdapter(home_adapter);
                        }
                }

                eventType = xpp.next();
            }
            swipe_refresh.setRefreshing(false);


        } catch (Exception e) {
            Log.d("parsexml", "Error in ParseXML()", e);
        }
        // Also reached after a parse error, so the refresh spinner never stays on.
        swipe_refresh.setRefreshing(false);
    }

    /**
     * Stores "name|image|url" in Constant.alarm_string, then initializes the player with the
     * stream URL that callgetRadioUrlApi fetched. It marks the stream as playing, starts both the
     * player service and the notification service (the latter through send_notification), and
     * shows the pause icon.
     */
    public void playoneradio() {
        Constant.alarm_string = Constant.station_playing + "|" + Constant.imageurl + "|" + Constant.streamurl;
        Services.initialize(getActivity(), Constant.radioStramUrl);
        Constant.playpauseRecording = false;
        Constant.playpause = true;
        Intent it = new Intent(getActivity(), Services.class);
        it.setAction(Constant.ACTION_ENABLE_STICKING);
        getActivity().startService(it);
        send_notification();
        play_pause_main.setImageResource(R.drawable.ic_pause);

    }

    /**
     * randomnumber is always between 1 and 50: Math.random() * 50 lies in [0, 50), adding 1 gives
     * [1, 51), and the cast truncates. Values 32 to 50, 19 of the 50, hand playoneradio to the
     * interstitial helper as the action to run. The rest, and every run flagged as a Google ISP or
     * emulator, play at once.
     */
    public void play() {

        int randomnumber = (int) ((Math.random() * ((50 - 1) + 1)) + 1);


        if (MyApplication.THIS_GOOGLE_ISP || MyApplication.THIS_EMULATOR) {
            playoneradio();
        } else if (randomnumber > 31) {
            AppInterstitialAd.getInstance().showInterstitialAd(this::playoneradio);
        } else {
            playoneradio();
        }

    }

    private void send_notification() {
        Intent intent = new Intent(getActivity(), Notification_Service_class.class);
        intent.setAction(Constant.ACTION_ENABLE_STICKING);
        getActivity().startService(intent);
    }

    /**
     * Checks run in a fixed order. An active recording blocks any toggle. Next, the
     * playpauseRecording flag forces a fresh start through play(). Only after that does
     * Constant.playpause decide between pausing and playing. Pausing keeps the notification
     * service running, unlike pauseall.
     */
    private void handle_playpause() {

        if (Constant.isrecording) {
            Toast.makeText(getActivity(), "Stop recording first", Toast.LENGTH_SHORT).show();
        } else {
            if (Constant.playpauseRecording) {
                Constant.playpauseRecording = false;
                play();
            } else {
                if (Constant.playpause) {
                    Services.pausefm();
                    play_pause_main.setImageResource(R.drawable.ic_play_arrow);
                    Constant.playpause = false;
                    Intent it = new Intent(getActivity(), Notification_Service_class.class);
                    it.setAction(Constant.ACTION_ENABLE_STICKING);
                    getActivity().startService(it);
                } else {
                    play();

                }
            }
        }
    }

    /**
     * A full stop: pauses, clears the playing flag, cancels the notifications and stops the
     * notification service instead of restarting it.
     */
    private void pauseall() {
        Services.pausefm();

        play_pause_main.setImageResource(R.drawable.ic_play_arrow);
        Constant.playpause = false;
        clearNotification();
        Intent it = new Intent(getActivity(), Notification_Service_class.class);
        it.setAction(Constant.ACTION_ENABLE_STICKING);
        getActivity().stopService(it);
        clearNotification();
    }

    /**
     * Pauses and marks the stream stopped, while keeping the notification service running so its
     * controls stay available.
     */
    private void pausetemp() {
        Services.pausefm();
        play_pause_main.setImageResource(R.drawable.ic_play_arrow);
        Constant.playpause = false;
        Intent it = new Intent(getActivity(), Notification_Service_class.class);
        it.setAction(Constant.ACTION_ENABLE_STICKING);
        getActivity().startService(it);
    }


    /**
     * Cancels notification id 901 and then every other notification this app has posted.
     */
    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(901); // remove the notif from panel
        notificationManager.cancelAll();
    }


    /**
     * A recording starts only when write permission is granted and a stream is playing. The
     * recording flag is set before the task starts, so the task's loop keeps running until
     * something clears it.
     */
    class RecordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            boolean checkPermission = checkWriteExternalPermission();
            if (checkPermission) {
                if (Constant.playpause) {
                    Toast.makeText(fragmentActivity, "Recording Start", Toast.LENGTH_SHORT).show();
                    record.setVisibility(View.GONE);
                    stop_recor.setVisibility(View.VISIBLE);
                    Constant.isrecording = true;
                    RecordTask recordTask = new RecordTask();
                    recordTask.execute();
                } else if (!Constant.playpause) {
                    Toast.makeText(fragmentActivity, "Play Music Track First", Toast.LENGTH_SHORT).show();

                }
            } else if (!checkPermission) {
                // Runtime permission requests exist only from Android 6.0 on; below that, nothing
                // is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(String.valueOf(permissions)) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permissions, 200);
                    }
                }
            }
        }


        /**
         * Opens its own connection to Constant.streamurl, separate from the player, and writes the
         * raw bytes to a file in Constant.DOWNLOAD_PATH. It returns the file path, or an empty
         * string if it fails before the path is built.
         */
        class RecordTask extends AsyncTask<Void, Void, StringBuilder> {


            @Override
            protected StringBuilder doInBackground(Void... voids) {
                String outpath = "";
                try {
                    File file = new File(Constant.DOWNLOAD_PATH);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    String path = String.valueOf(file);

                    Random random = new Random();
                    // nextInt(1048) gives 0 to 1047, so the suffix runs from 2048 to 3095. A song
                    // label of Track with suffix 2500 gives the file name /Track2500.mp3.
                    int suffix = random.nextInt(1048) + 2048;
                    String fileName = "/" + song_name.getText().toString().trim() + suffix + ".mp3";
                    outpath = path + fileName;
                    URL url = new URL(Constant.streamurl);
                    inputStream = url.openStream();
                    Log.d("TAG_ofcurrentdata", "url.openStream()");
                    fileOutputStream = new FileOutputStream(outpath);
                    Log.d("TAG_ofcurrentdata", "FileOutputStream: " + outpath);

                    // copies the stream until it ends, or stopping the recording closes it or
                    // clears the flag
                    byte[] buffer = new byte[256];
                    Log.d("buffer.print", "" + buffer);
                    while (true) {
                        int i = inputStream.read(buffer);
                        // Stops on end of stream (-1) or as soon as the recording flag is cleared,
                        // and closes both streams itself in either case.
                        if (i == -1 || !Constant.isrecording) {
                            fileOutputStream.close();
                            inputStream.close();
                            return new StringBuilder(outpath);
                        }
                        Log.d("TAG_ofcurrentdata", "in while" + buffer);
                        Log.d("TAG_ofcurrentdata", "in while" + i);
                        fileOutputStream.write(buffer, 0, i);
                    }
                } catch (Exception e) {
                    Log.d("TAG_ofcurrentdata", "in catch" + e);
                    return new StringBuilder(outpath);
                }
            }

            /**
             * Runs on the main thread however the task ended (stop, end of stream or error), and
             * always restores the record button and clears the flag.
             */
            @Override
            protected void onPostExecute(StringBuilder stringBuilder) {
                super.onPostExecute(stringBuilder);
                record.setVisibility(View.VISIBLE);
                stop_recor.setVisibility(View.INVISIBLE);
                Constant.isrecording = false;
                // Scanning the returned path, the recording's file, makes it visible to media apps.
                Toast.makeText(getActivity(), "Done" + stringBuilder, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                        new File(String.valueOf(stringBuilder))));
                getActivity().sendBroadcast(intent);


            }
        }


    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, for this process or its caller.
     */
    private boolean checkWriteExternalPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = getActivity().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Steps the volume dial by one for each volume key press, held between 0 and the dial's
     * maximum, and ignores other keys. It uses the static dial, so a view must have been created
     * before it is called.
     */
    public static void onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The ceiling is the bar's maximum, which volumeset sets to the stream's maximum.
            if ((circularSeekBar.getProgress()) != circularSeekBar.getMax()) {
                circularSeekBar.setProgress(circularSeekBar.getProgress() + 1);

            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (circularSeekBar.getProgress() != 0) {
                circularSeekBar.setProgress(circularSeekBar.getProgress() - 1);
            }
        }
    }



    /**
     * Downloads the station XML from Constant.api_url on a worker thread. A null stream becomes
     * the string "Not Connected", which onPostExecute treats as a failure that only stops the
     * spinner; a body that equals that string exactly would be treated the same way.
     */
    private class GetXMLFromServer extends AsyncTask<String, Void, String> {
        HttpHandler nh;

        @Override
        protected String doInBackground(String... params) {
            nh = new HttpHandler();
            InputStream stream = nh.CallServer(Constant.api_url);
            if (stream != null) {
                return nh.StreamToString(stream);
            } else {
                return "Not Connected";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("Not Connected")) {
                swipe_refresh.setRefreshing(false);
            } else {
                ParseXML(result);
            }
        }
    }

    /**
     * Gives the dial the stream's own maximum and current level, so one dial step is one volume
     * step. An exception here is only logged and leaves audioManager possibly unset.
     */
    private void volumeset() {
        try {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            circularSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            circularSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Creates a new request queue for each call and stops it after the response or the error. Each
     * array element overwrites the same Constant fields, so the last object decides the station. A
     * .gif image loads without the blur and other images get a blur radius of 80. A JSON error
     * skips only that element.
     */
    private void callgetRadioUrlApi() {
        RequestQueue requestQueue = Volley.newRequestQueue(fragmentActivity);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.NEWRADIOURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        requestQueue.stop();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                Log.d("newRadioUrl", "onResponse: " + jsonObject);
                                Constant.station_playing = jsonObject.getString("name");
                                Constant.streamurl = jsonObject.getString("radio_url");
                                Constant.imageurl = jsonObject.getString("image_url");
                                Constant.radioStramUrl = jsonObject.getString("radio_url");
                                if (Constant.imageurl.contains(".gif")) {
                                    Picasso.get().load(Constant.imageurl).into(back_image);
                                } else {
                                    Picasso.get().load(Constant.imageurl).transform(new Blur(getActivity(), 80)).into(back_image);
                                }
                                Glide.with(fragmentActivity).load(Constant.imageurl).into(circular_image);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * The play/pause action goes through handle_playpause. The stop action does a full stop,
     * cancels the notifications, stops the notification service and the stream metadata manager,
     * and swallows any exception.
     */
    public class PlayPause extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(RECIEVER_NOTI_PLAYPAUSE)) {
                handle_playpause();


            } else if (action.equalsIgnoreCase(Constant.Stop_Not)) {
                try {
                    pauseall();
                    clearNotification();
                    Intent it = new Intent(getActivity(), Notification_Service_class.class);
                    it.setAction(Constant.ACTION_ENABLE_STICKING);
                    getActivity().stopService(it);
                    clearNotification();
                    AudiostreamMetadataManager audiostreamMetadataManager = AudiostreamMetadataManager.getInstance();
                    audiostreamMetadataManager.stop();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Playback may have been paused while the screen was away, for example from the notification,
     * so the play icon is restored here. The playing case is not synced here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Constant.playpause) {
            play_pause_main.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /**
     * Unregisters the receiver, abandons audio focus, and stops and releases the shared player, so
     * playback ends when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        getActivity().unregisterReceiver(reciever_playpause);
        audioManager.abandonAudioFocus(focusChangeListener);

        if (Services.exoPlayer != null) {
            Services.exoPlayer.stop();
            Services.exoPlayer.release();
        }
    }

    private void playPauseButton() {
        if (!Constant.isrecording) {
            play_pause_main.setImageResource(R.drawable.ic_pause);
        } else {
            play_pause_main.setImageResource(R.drawable.ic_play_arrow);

        }
    }




}
