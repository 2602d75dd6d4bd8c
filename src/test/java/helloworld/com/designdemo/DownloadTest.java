/*
 * Tests the row download and local-play buttons of ScrollingActivity with Robolectric's
 * DownloadManager and MediaPlayer shadows: a download's request and the row's switch to a play
 * button on the completion broadcast, refusal of a name that leaves the audio folder and of any
 * download offline, and playback of a file already in that folder.
 */
package helloworld.com.designdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Applies the shadow below to every test here, in place of Robolectric's own Request shadow.
 */
@Config(shadows = DownloadTest.LegacyStorageRequest.class)
public class DownloadTest extends AppTest {
    /**
     * The host's part: Robolectric's Request takes only the standard folders from SDK 29 on, as
     * Android does for apps that target 29 or later; this app targets 25, whose legacy storage
     * lets it name its own public folder.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request behind this shadow, returned so chained builder calls keep working.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Creates the folder if needed and sets the destination to it plus subPath, so
            // getDestination reads, for example, the folder's "open road.mp3".
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * The folder the shadow writes into, so tests can build expected paths and place files there.
     */
    final File folder = Environment.getExternalStoragePublicDirectory(AdapterSong.fileinternalaudiopath);

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    View row(ScrollingActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rec_song)).getChildAt(position);
    }

    @Test
    public void downloadButtonEnqueuesTheTrackAndItsRowSwapsButtonsWhenDone() {
        View row = row(openAlbum(TRACKS), 0);
        row.findViewById(R.id.img_btn_download).performClick();

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        // The space is percent-encoded in the URI, while the destination and title keep it.
        assertEquals("http://audioapp.example/uploads/open%20road.mp3", request.getUri().toString());
        assertEquals(new File(folder, "open road.mp3").getPath(), request.getDestination().getPath());
        assertEquals("open road.mp3", request.getTitle().toString());

        // The row and toast are checked after the looper runs the completion broadcast's receiver.
        row.findViewById(R.id.img_btn_download).performClick();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row.findViewById(R.id.img_btn_download).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_btn_download_play).getVisibility());
        assertEquals(context.getString(R.string.DownloadComplete), ShadowToast.getTextOfLatestToast());
        // Once the completion is handled, no receiver for that action remains registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void downloadRefusesANameOutsideTheFolderAndToastsOffline() {
        // Track 2's file becomes "../x.mp3", which would leave the folder, so its click must
        // enqueue nothing.
        ScrollingActivity activity = openAlbum(TRACKS.replace("night.mp3", "../x.mp3"));
        row(activity, 1).findViewById(R.id.img_btn_download).performClick();
        assertEquals(0, downloads().getRequestCount());

        offline();
        row(activity, 0).findViewById(R.id.img_btn_download).performClick();
        assertEquals(0, downloads().getRequestCount());
        assertEquals(context.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedTrackPlaysFromTheFolderWithNextAndPreviousHidden() throws Exception {
        // A file already in the folder when the album opens makes row 1 bind as downloaded.
        File file = new File(folder, "night.mp3");
        folder.mkdirs();
        file.createNewFile();
        // Registers the local file as 60000 ms long with no preparation delay, so it plays without
        // idling the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View row = row(openAlbum(TRACKS), 1);
        assertEquals(View.GONE, row.findViewById(R.id.img_btn_download).getVisibility());

        row.findViewById(R.id.img_btn_download_play).performClick();
        // The player's source is the local path rather than the stream URL.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(ScrollingActivity.mp).getDataSource());
        assertTrue(ScrollingActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, ScrollingActivity.layout_controls.getVisibility());
        assertEquals(View.GONE, ScrollingActivity.img_btn_next.getVisibility());
        assertEquals(View.GONE, ScrollingActivity.img_btn_prev.getVisibility());

        // Its holder, bound again to a track not downloaded, no longer offers local play.
        RecyclerView rows = (RecyclerView) row.getParent();
        // Rebinds this holder to position 0, a track with no local file, so binding must reset the
        // button set by the earlier bind.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(row), 0);
        assertEquals(View.GONE, row.findViewById(R.id.img_btn_download_play).getVisibility());
    }
}
