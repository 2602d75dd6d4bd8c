/*
 * Checks MainActivity's album grid and the album screen against the AppTest server: an online
 * launch fetches and saves both albums and album "1"'s tracks, an offline launch shows the saved
 * albums or toasts when none are saved, a cell tap passes the album's id, image and name to
 * ScrollingActivity, and the track screen fills its banner.
 */
package helloworld.com.designdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AlbumGridTest extends AppTest {
    @Test
    public void onlineGridShowsFetchedAlbumsAndSavesThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once the background fetch has posted to the main looper, which stays unrun, so
        // the grid is still empty.
        awaitFetch();
        // The grid's list changes on the UI thread only, with the notification that shows it.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());

        // gridNames runs the posted work, giving both names in catalog order.
        assertEquals(Arrays.asList("Rock Hits", "Jazz Evenings"), Arrays.asList(gridNames(activity)));
        assertEquals(2, new DataSaved().loadAlbumData(context).size());
        // Both catalog tracks belong to album "1", so its saved list holds two.
        assertEquals(2, new DataSaved().loadAudioData(context, "1").size());
        assertEquals(permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void offlineGridShowsSavedAlbumsOrToastsWithoutThem() throws Exception {
        // A fetch that fails, with the network up, keeps what the last one saved.
        save(TRACKS);
        // With the server stopped, every request fails while the network still reads as connected.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitFetch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new DataSaved().loadAudioData(context, "1").size());

        // Offline, the albums come from what save stored earlier.
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Rock Hits", "Jazz Evenings"), Arrays.asList(gridNames(activity)));

        // Clearing the preferences leaves no saved albums, so the next offline launch toasts.
        context.getSharedPreferences(DataSaved.PREFS_NAME, 0).edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(context.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACellOpensTheAlbumWithItsTracks() {
        offline();
        save(TRACKS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("item"));
        assertEquals("rock.png", started.getStringExtra("image"));
        assertEquals("Rock Hits", started.getStringExtra("name"));

        ScrollingActivity album = Robolectric.buildActivity(ScrollingActivity.class, started).setup().get();
        RecyclerView rows = (RecyclerView) album.findViewById(R.id.rec_song);
        assertEquals("Rock Hits", ((TextView) album.findViewById(R.id.album_name)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is "Night Drive", whose size in TRACKS is "3.9 MB".
        TextView size = rows.getChildAt(1).findViewById(R.id.txt_size);
        assertEquals("3.9 MB", size.getText().toString());

        // Album "2" has no saved tracks, so its screen toasts instead of listing rows.
        Robolectric.buildActivity(ScrollingActivity.class, started.putExtra("item", "2")).setup();
        assertEquals("Data Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackScreenLoadsAnAdIntoItsBanner() {
        // AdView here shows "Ad" only after loadAd runs, so the text shows that the screen
        // requested an ad.
        assertEquals("Ad", ((AdView) openAlbum(TRACKS).findViewById(R.id.adView)).getText().toString());
    }
}
