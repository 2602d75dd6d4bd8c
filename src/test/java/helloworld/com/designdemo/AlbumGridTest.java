package helloworld.com.designdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumGridTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private AudioServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = Catalog.serve(data.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlineGridShowsFetchedAlbumsAndSavesThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Rock Hits", "Jazz Evenings"), Arrays.asList(Catalog.gridNames(activity)));
        assertEquals(2, new DataSaved().loadAlbumData(context).size());
        assertEquals(2, new DataSaved().loadAudioData(context, "1").size());
        assertEquals(permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void offlineGridShowsSavedAlbumsOrToastsWithoutThem() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(context.getString(R.string.Nointernet), ShadowToast.getTextOfLatestToast());

        Catalog.save(context, Catalog.TRACKS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Rock Hits", "Jazz Evenings"), Arrays.asList(Catalog.gridNames(activity)));
    }

    @Test
    public void tappingACellOpensTheAlbumWithItsTracks() {
        Catalog.save(context, Catalog.TRACKS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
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
        TextView size = rows.getChildAt(1).findViewById(R.id.txt_size);
        assertEquals("3.9 MB", size.getText().toString());
        assertEquals("Ad", ((AdView) album.findViewById(R.id.adView)).getText().toString());
    }
}
