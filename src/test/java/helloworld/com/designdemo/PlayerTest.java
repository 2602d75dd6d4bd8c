/*
 * Tests streaming in ScrollingActivity: a row tap or online-play button points the shared static
 * MediaPlayer at the track's /uploads/ URL, the control bar and notification follow play and
 * pause, next and previous wrap over the two tracks, the notification's broadcasts reach Receiver,
 * and leaving the screen stops playback and drops the notification; offline, toasts replace
 * playback. open registers both streams with a 2000 ms preparation delay and opens album "1"
 * before each test.
 */
package helloworld.com.designdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class PlayerTest extends AppTest {
    static final String STREAM = "http://audioapp.example/uploads/";
    /**
     * Preparation delay, in ms, of each registered stream; the player only starts once the main
     * looper has been idled this long.
     */
    static final int BUFFERING = 2000;
    ScrollingActivity activity;
    RecyclerView rows;

    @Before
    public void open() {
        // The shadow matches a data source only by an equal string, so the space is pre-encoded as
        // the app requests it.
        for (String name : new String[]{"open%20road.mp3", "night.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(stream(name), new ShadowMediaPlayer.MediaInfo(60000, BUFFERING));
        }
        activity = openAlbum(TRACKS);
        rows = (RecyclerView) activity.findViewById(R.id.rec_song);
    }

    /** Lets the stream's buffering time pass on the main thread. */
    static void buffered() {
        // Advances the main looper's clock by 2000 ms, running what falls due, such as the
        // player's prepared callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BUFFERING));
    }

    static DataSource source() {
        // Null while the static player has no source set.
        return shadowOf(ScrollingActivity.mp).getDataSource();
    }

    static DataSource stream(String name) {
        return DataSource.toDataSource(STREAM + name);
    }

    Notification notification() {
        // Null once the notification has been cancelled.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ScrollingActivity.NOTIFY_ID);
    }

    /** What the notification shows: its play or its pause button. */
    int notificationButton() {
        // Inflates the notification's RemoteViews without a parent to see which button it shows.
        View view = notification().contentView.apply(context, null);
        return view.findViewById(R.id.img_btn_playn).getVisibility() == View.VISIBLE ? R.id.img_btn_playn : R.id.img_btn_pausen;
    }

    @Test
    public void rowTapOrOnlinePlayStreamsTheTrackAndPostsTheNotification() {
        // Robolectric's clock moves only when the looper is idled, so under 2000 ms elapsed means
        // the click did not wait out preparation.
        long tapped = SystemClock.uptimeMillis();
        rows.getChildAt(0).performClick();
        // The UI thread does not wait while the stream buffers.
        assertTrue(SystemClock.uptimeMillis() - tapped < BUFFERING);
        buffered();
        assertEquals(stream("open%20road.mp3"), source());
        assertTrue(ScrollingActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_controls).getVisibility());
        // The title is the track's file name, not its display name "Open Road".
        assertEquals("open road.mp3", ScrollingActivity.play_song_title.getText().toString());
        assertEquals(View.VISIBLE, ScrollingActivity.img_btn_pause.getVisibility());
        assertEquals(View.GONE, ScrollingActivity.img_btn_play.getVisibility());
        assertEquals(R.id.img_btn_pausen, notificationButton());

        rows.getChildAt(1).findViewById(R.id.img_btn_online_play).performClick();
        assertEquals(stream("night.mp3"), source());
    }

    @Test
    public void offlineRowTapAndOnlinePlayToastInsteadOfPlaying() {
        offline();
        rows.getChildAt(0).performClick();
        assertEquals(context.getString(R.string.DownloadRequired), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).findViewById(R.id.img_btn_online_play).performClick();
        assertEquals(context.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());
        assertNull(source());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_controls).getVisibility());
    }

    @Test
    public void controlBarPausesPlaysAndWrapsNextAndPrevious() {
        // Starting on row 1, the last track, next wraps to row 0 and previous wraps back to row 1.
        rows.getChildAt(1).performClick();
        buffered();
        ScrollingActivity.img_btn_pause.performClick();
        assertFalse(ScrollingActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, ScrollingActivity.img_btn_play.getVisibility());
        assertEquals(View.GONE, ScrollingActivity.img_btn_pause.getVisibility());
        assertEquals(R.id.img_btn_playn, notificationButton());

        ScrollingActivity.img_btn_play.performClick();
        assertTrue(ScrollingActivity.mp.isPlaying());
        assertEquals(R.id.img_btn_pausen, notificationButton());

        // Without idling, these checks see only the new source, not playback.
        ScrollingActivity.img_btn_next.performClick();
        assertEquals(stream("open%20road.mp3"), source());
        ScrollingActivity.img_btn_prev.performClick();
        assertEquals(stream("night.mp3"), source());
        assertEquals("night.mp3", ScrollingActivity.play_song_title.getText().toString());

        offline();
        ScrollingActivity.img_btn_next.performClick();
        assertEquals(context.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());
        ScrollingActivity.img_btn_prev.performClick();
        assertEquals(stream("night.mp3"), source());
    }

    @Test
    public void notificationButtonsReachTheReceiverAndItsTapReturnsToThePlayer() throws Exception {
        rows.getChildAt(0).performClick();
        buffered();
        Intent pause = new Intent(context, Receiver.class).putExtra("id", 2);
        // FLAG_NO_CREATE returns only a PendingIntent the app already made; extras do not count in
        // intent matching, so the request code, 1 for pause and 0 for play, tells them apart.
        PendingIntent.getBroadcast(context, 1, pause, PendingIntent.FLAG_NO_CREATE).send();
        // The broadcast arrives through the main looper, so idling runs Receiver's pause.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScrollingActivity.mp.isPlaying());
        assertEquals(R.id.img_btn_playn, notificationButton());

        Intent play = new Intent(context, Receiver.class).putExtra("id", 1);
        PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScrollingActivity.mp.isPlaying());

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ScrollingActivity.class.getName(), tap.getComponent().getClassName());
        // Single-top launch lets the notification's tap reuse a player screen already on top
        // instead of stacking another.
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, ScrollingActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
    }

    void assertLeftThePlayer() {
        assertFalse(ScrollingActivity.mp.isPlaying());
        assertNull(notification());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarArrowAndBackStopPlaybackAndRemoveTheNotification() {
        rows.getChildAt(0).performClick();
        buffered();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation arrow is found by type among the toolbar's children and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertLeftThePlayer();

        // Keeps the old player so that reopening the album can be shown to release it, leaving its
        // shadow in END.
        MediaPlayer first = ScrollingActivity.mp;
        activity = openAlbum(TRACKS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        ((RecyclerView) activity.findViewById(R.id.rec_song)).getChildAt(0).performClick();
        buffered();
        activity.onBackPressed();
        assertLeftThePlayer();
    }
}
