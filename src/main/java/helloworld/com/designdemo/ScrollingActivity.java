/*
 * Shows one album's songs in a list, streams the tapped song through a single shared MediaPlayer,
 * and mirrors play state in an on-screen control bar and a custom notification. onCreate reads the
 * album id, image and name from the launching intent, init binds the views and loads the header
 * bitmap, then the song list comes from DataSaved and each tap plays online when a connection is
 * present. Player, song list, position, views and notification parts are static, so the static
 * play, pause, next and prev methods and the notification's broadcasts to Receiver can drive
 * playback without an activity instance. Every state change rebuilds and reposts the notification
 * through customNotification, so context, audio, currentPosition and bitmap must be set first, as
 * onCreate does. GetAudio is an AsyncTask that parses a JSON array from the server into Audio
 * objects appended to audio.
 */
package helloworld.com.designdemo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import helloworld.com.designdemo.Httphandler.HttpHandler;
import helloworld.com.designdemo.model.Audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollingActivity extends AppCompatActivity
{
    /**
     * Transition name given to the header image in onCreate, so a shared-element transition can
     * match it.
     */
    public static final String VIEW_NAME_HEADER_IMAGE = "detail:header:image";
    public static final String VIEW_NAME_HEADER_TITLE = "detail:header:title";
    /**
     * Filled from the intent extras "item", "image" and "name" in onCreate; album_id also keys the
     * DataSaved lookup and the GetAudio request.
     */
    public static String albumName, image, album_id;
    /**
     * Header image, also drawn into the notification; it becomes the launcher icon when the
     * download returns null.
     */
    public static Bitmap bitmap;
    /**
     * Index into audio of the song last passed to a play method; next and prev wrap it at both
     * ends.
     */
    public static int currentPosition;
    public static ArrayList<Audio> audio1;
    /**
     * Songs of the current album; init sets an empty list and onCreate replaces it with the
     * DataSaved result.
     */
    public static ArrayList<Audio> audio;
    /**
     * Requested play state that customNotification reads to pick the play or pause button; it
     * stays null until play, pause or a play method sets it.
     */
    public static Boolean play;
    /**
     * Refreshed from ConnectionDetector just before each network action, not trusted from an
     * earlier check.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    public static RemoteViews remoteViews;
    public static Intent resultIntent;
    public static PendingIntent pIntent;
    public static NotificationCompat.Builder notification;
    public static NotificationManager manager;
    /**
     * Every notify and cancel uses this one id, so each new notification replaces the previous
     * one.
     */
    public static int NOTIFY_ID = 0;
    /**
     * Application context stored in onCreate, used by the static methods for resources, intents
     * and the notification service.
     */
    public static Context context;

    ImageView img_album;
    public static ImageButton img_btn_play, img_btn_prev, img_btn_next, img_btn_pause;
    DataSaved dataSaved;
    public static TextView album_name;
    Intent i;
    String pname;
    ImageView imgview_scroll;
    public static LinearLayout layout_controls;
    public static MediaPlayer mp;
    AdapterSong songAdapter;
    RecyclerView rec_song;
    public static TextView play_song_title;
    RecyclerView.LayoutManager layoutManager;
    Toolbar toolbar;
    AdView mAdView;

    /**
     * Sets the flag first and starts only a paused player, so a repeated call does not restart;
     * the notification is reposted either way so it matches the flag.
     */
    public static void play() {
        play = true;
        if (!mp.isPlaying()) {
            mp.start();
            img_btn_play.setVisibility(View.GONE);
            img_btn_pause.setVisibility(View.VISIBLE);
        }
        customNotification();
    }

    /**
     * Mirror of play(): pauses only a playing player, swaps the buttons back and reposts the
     * notification.
     */
    public static void pause() {
        play = false;
        if (mp.isPlaying()) {
            mp.pause();
            img_btn_play.setVisibility(View.VISIBLE);
            img_btn_pause.setVisibility(View.GONE);
        }
        customNotification();
    }

    /**
     * Wraps backwards: with 5 songs at position 0 it jumps to 4. The list must be non-empty, since
     * size 0 gives index -1.
     */
    public static void prev() {
        if (currentPosition > 0) {
            currentPosition = currentPosition - 1;
            playOnlineSong(currentPosition);
        } else {
            currentPosition = audio.size() - 1;
            playOnlineSong(currentPosition);
        }
    }

    /**
     * Wraps forwards: with 5 songs at position 4 it goes back to 0; otherwise it plays position +
     * 1.
     */
    public static void next() {
        if (currentPosition < (audio.size() - 1)) {
            currentPosition = currentPosition + 1;
            playOnlineSong(currentPosition);
        } else {
            currentPosition = 0;
            playOnlineSong(currentPosition);
        }
    }

    /**
     * Removes the notification posted under notifyId; used by both back paths so no stale player
     * notification remains.
     */
    public static void CancelNotification(Context ctx, int notifyId) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNM = (NotificationManager) ctx.getSystemService(ns);

        mNM.cancel(notifyId);
    }

    /**
     * Rebuilds the whole notification on each call from the big_notification layout, filling in
     * the album bitmap and the song's audio file name.
     */
    public static void customNotification() {

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.big_notification);

        resultIntent = new Intent(context, ScrollingActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent that reopens this
        // activity, updated on each rebuild.
        pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentIntent(pIntent);

        notification.setContent(remoteViews);
        remoteViews.setImageViewBitmap(R.id.img_album, bitmap);
        // currentPosition must index into audio; customNotification is only valid once a song has
        // been chosen from a non-empty list.
        remoteViews.setTextViewText(R.id.txt_song_name, audio.get(currentPosition).getAudio() + "");
        // Every caller in this class sets play just before calling, so the Boolean comparison here
        // sees a value.
        if (play==true) {
            remoteViews.setViewVisibility(R.id.img_btn_pausen, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.img_btn_playn, View.GONE);
        } else if (play==false) {
            remoteViews.setViewVisibility(R.id.img_btn_pausen, View.GONE);
            remoteViews.setViewVisibility(R.id.img_btn_playn, View.VISIBLE);

        }

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // setListeners changes the same RemoteViews object already handed to setContent, so it
        // must run before build() captures it.
        setListeners(remoteViews);

        manager.notify(NOTIFY_ID, notification.build());

    }

    /**
     * Streams from the file_path string resource plus the file name, with only spaces encoded: "my
     * song.mp3" becomes "my%20song.mp3".
     */
    public static void playOnlineSong(final int songIndex) {
        try {
            layout_controls.setVisibility(View.VISIBLE);
            currentPosition = songIndex;
            // reset() returns the player to idle, which setDataSource requires after any earlier
            // song.
            mp.reset();

            mp.setDataSource(context.getResources().getString(R.string.file_path)+ audio.get(songIndex).getAudio().replace(" ", "%20"));

            // prepareAsync() buffers the stream off the UI thread and the player starts once it is
            // prepared; setDataSource must come first or it throws IllegalStateException.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mp.prepareAsync();

            // The UI and notification show playing at once, while actual sound starts only when
            // preparation finishes.
            String songTitle = audio.get(songIndex).getAudio();
            play_song_title.setText(songTitle);
            play = true;
            img_btn_pause.setVisibility(View.VISIBLE);
            img_btn_play.setVisibility(View.GONE);
            ScrollingActivity.customNotification();

            // The listener is set before the prepared player starts, so it sees the song complete.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp) {
                    img_btn_play.setVisibility(View.VISIBLE);
                    img_btn_pause.setVisibility(View.GONE);
                    play = false;
                    customNotification();

                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays a downloaded file from the public external directory named by
     * AdapterSong.fileinternalaudiopath; next and prev are hidden, so this mode is driven one song
     * at a time.
     */
    public static void playLocalSong(final int songIndex) {
        try {
            layout_controls.setVisibility(View.VISIBLE);
            img_btn_next.setVisibility(View.GONE);
            img_btn_prev.setVisibility(View.GONE);
            currentPosition = songIndex;
            mp.reset();

            mp.setDataSource(new File(Environment.getExternalStoragePublicDirectory(AdapterSong.fileinternalaudiopath), audio.get(songIndex).getAudio()).getPath());
            // prepare() is synchronous and blocks the calling thread until the file is ready, so
            // start() can follow directly.
            mp.prepare();
            mp.start();

            String songTitle = audio.get(songIndex).getAudio();
            play_song_title.setText(songTitle);
            play = true;
            img_btn_pause.setVisibility(View.VISIBLE);
            img_btn_play.setVisibility(View.GONE);
            ScrollingActivity.customNotification();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp) {
                    img_btn_play.setVisibility(View.VISIBLE);
                    img_btn_pause.setVisibility(View.GONE);
                    play = false;
                    customNotification();

                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    // Notification buttons broadcast to Receiver with id 1 (play) or 2 (pause)
    public static void setListeners(RemoteViews view) {
        Intent pause = new Intent(context, Receiver.class);
        pause.putExtra("id", 2);

        Intent play = new Intent(context, Receiver.class);
        play.putExtra("id", 1);

        PendingIntent pPause = PendingIntent.getBroadcast(context, 1, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.img_btn_pausen, pPause);

        PendingIntent pPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.img_btn_playn, pPlay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);

        dataSaved = new DataSaved();
        context = getApplicationContext();
        i = getIntent();
        album_id = i.getStringExtra("item");
        image = i.getStringExtra("image");
        albumName = i.getStringExtra("name");
        init();
        // A new player is created on every onCreate; the previous one is released, and the static
        // mp then refers only to the latest one.
        if (mp != null) {
            mp.release();
        }
        // The player is created after init; the button handlers registered there touch mp only
        // when clicked.
        mp = new MediaPlayer();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        audio1 = new ArrayList<Audio>();
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);


        getSupportActionBar().setTitle(getResources().getString(R.string.Toolbartitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
               CancelNotification(context,NOTIFY_ID);
            }
        });
        collapsingToolbar.setTitle(albumName);

        ViewCompat.setTransitionName(imgview_scroll, VIEW_NAME_HEADER_IMAGE);
        layoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        rec_song.setLayoutManager(layoutManager);
        // cd is assigned after setListener registered the buttons; their handlers read it only
        // when clicked.
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();


            // An empty result shows a toast and leaves the list without an adapter, so no song can
            // be started.
            audio=dataSaved.loadAudioData(getApplicationContext(),album_id);
            if (audio.size()==0) {
                Toast.makeText(context,"Data Not Found",Toast.LENGTH_SHORT).show();

            } else {
                songAdapter = new AdapterSong(getApplicationContext(), audio, new AdapterSong.clickInterface() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Connectivity is rechecked on each tap; offline, the DownloadRequired
                        // message is shown instead of playing.
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            playOnlineSong(position);
                        } else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.DownloadRequired),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                rec_song.setAdapter(songAdapter);
                songAdapter.notifyDataSetChanged();
            }

    }


    /**
     * Binds the views and wires the buttons, and loads the header bitmap on the calling thread.
     */
    private void init() {
        imgview_scroll = (ImageView) findViewById(R.id.imgview_scroll);
        rec_song = (RecyclerView) findViewById(R.id.rec_song);
        img_btn_play = (ImageButton) findViewById(R.id.img_btn_play);
        img_btn_pause = (ImageButton) findViewById(R.id.img_btn_pause);
        img_btn_next = (ImageButton) findViewById(R.id.img_btn_next);
        img_btn_prev = (ImageButton) findViewById(R.id.img_btn_prev);
        play_song_title = (TextView) findViewById(R.id.play_song_title);
        album_name = (TextView) findViewById(R.id.album_name);
        album_name.setText(albumName);
        play_song_title.setSelected(true);
        layout_controls = (LinearLayout) findViewById(R.id.layout_controls);
        img_album = (ImageView) findViewById(R.id.img_album);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAdView = (AdView) findViewById(R.id.adView);

        // An empty list here means audio is never null before onCreate loads the real songs.
        audio = new ArrayList<>();

        try {
            // bitmap is static, so a thrown exception keeps the previous value; only a null result
            // reaches the launcher-icon fallback.
            bitmap = MainActivity.getBitmapFromURL(getString(R.string.file_path) + image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // img_album gets only a downloaded image, while the fallback still goes to the header and
        // the notification.
        if (bitmap != null) {
            img_album.setImageBitmap(bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        imgview_scroll.setImageBitmap(bitmap);
        Log.e("bitmap==",bitmap+"");
        setListener();
    }

    /**
     * next and prev check connectivity because they start a new stream; play and pause act on the
     * loaded player without a check.
     */
    private void setListener() {
        img_btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });
        img_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
        img_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Nointernet),Toast.LENGTH_SHORT).show();
                } else {
                    next();
                }
            }
        });
        img_btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    prev();
                } else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Nointernet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Override
    public void onBackPressed() {
        mp.stop();
        CancelNotification(context,NOTIFY_ID);
        super.onBackPressed();
    }

    /**
     * Loads an album's songs from the server: onPreExecute shows MainActivity's shared progress
     * dialog, and doInBackground fetches and parses the list.
     */
    public class GetAudio extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler();
            // For album_id "7" the request is the comman_url resource followed by
            // "api/getaudio.php?album_id=7".
            String url = getString(R.string.comman_url) + "api/getaudio.php?album_id=" + album_id;
            String jsonStr = httpHandler.makeServiceCall(url);

            // A null response leaves audio unchanged; the body must be a JSON array of objects.
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    // A missing key makes getString throw, ending the loop; entries added before
                    // that stay in audio.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Audio audios = new Audio();
                        audios.setId(jsonObject.getString("id"));
                        audios.setAlbum_id(jsonObject.getString("album_id"));
                        audios.setName(jsonObject.getString("name"));
                        audios.setAudio(jsonObject.getString("audio"));
                        audios.setDuration(jsonObject.getString("duration"));
                        audios.setSize(jsonObject.getString("size"));
                        audios.setCreated_at(jsonObject.getString("created_at"));
                        audio.add(audios);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
