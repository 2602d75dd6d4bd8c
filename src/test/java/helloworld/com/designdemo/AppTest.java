/*
 * Shared Robolectric base: before each test it writes the catalog and one cover image into a fresh
 * temporary folder, starts an AudioServer on it and proxies the app's HTTP there, stopping it
 * after. Helpers save data as a past fetch would, cut the network, open album "1" directly, and
 * wait on the app's fetch, whose thread posts to a main looper that runs only when a test idles
 * it.
 */
package helloworld.com.designdemo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import helloworld.com.designdemo.model.Album;
import helloworld.com.designdemo.model.Audio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AudioServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' data, two albums, the first with two tracks, served by the stand-in server on a
 * folder each test makes, or saved as the last fetch would have saved it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ALBUMS = "[{\"id\":\"1\",\"name\":\"Rock Hits\",\"image\":\"rock.png\",\"created_at\":\"a\",\"updated_at\":\"b\"},"
            + "{\"id\":\"2\",\"name\":\"Jazz Evenings\",\"image\":\"jazz.png\",\"created_at\":\"a\",\"updated_at\":\"b\"}]";
    /**
     * Both tracks belong to album "1"; the space in "open road.mp3" appears as %20 in requested
     * URLs.
     */
    static final String TRACKS = "[{\"id\":\"1\",\"album_id\":\"1\",\"name\":\"Open Road\",\"audio\":\"open road.mp3\",\"duration\":\"3:41\",\"size\":\"3.4 MB\",\"created_at\":\"a\"},"
            + "{\"id\":\"2\",\"album_id\":\"1\",\"name\":\"Night Drive\",\"audio\":\"night.mp3\",\"duration\":\"4:12\",\"size\":\"3.9 MB\",\"created_at\":\"a\"}]";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    AudioServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        Files.write(new File(data.getRoot(), "catalog.json").toPath(),
                ("{\"albums\":" + ALBUMS + ",\"tracks\":" + TRACKS + "}").getBytes(StandardCharsets.UTF_8));
        // Only rock.png is copied, from stubs/data relative to the working directory; other
        // uploads answer 404.
        Files.copy(new File("stubs/data/uploads/rock.png").toPath(), data.newFolder("uploads").toPath().resolve("rock.png"));
        server = new AudioServer(data.getRoot());
        // Sets the JVM-wide http.proxyHost and http.proxyPort, so plain http URLs reach the
        // loopback port.
        server.pointAppAt();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void save(String tracks) {
        Gson gson = new Gson();
        // Gson parses the JSON into model arrays, which DataSaved stores as a fetch would.
        new DataSaved().storeAlbumData(context, Arrays.asList(gson.fromJson(ALBUMS, Album[].class)));
        new DataSaved().storeAudioData(context, Arrays.asList(gson.fromJson(tracks, Audio[].class)));
    }

    void offline() {
        // A null active network makes ConnectionDetector report not connected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Saves the tracks and opens the first album as a tap on its grid cell would. */
    ScrollingActivity openAlbum(String tracks) {
        save(tracks);
        Intent intent = new Intent(context, ScrollingActivity.class)
                .putExtra("item", "1").putExtra("image", "rock.png").putExtra("name", "Rock Hits");
        return Robolectric.buildActivity(ScrollingActivity.class, intent).setup().get();
    }

    /** Waits, bounded, without running the main thread, until GetAlbum has posted its result there. */
    static void awaitFetch() throws InterruptedException {
        // Waits while the main looper has nothing queued, for at most 400 rounds of 25 ms, about
        // 10 s, without idling it.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
    }

    /** Waits, bounded, for GetAlbum to finish on its own thread, then returns each cell's name. */
    static String[] gridNames(MainActivity activity) throws InterruptedException {
        // Polls up to 400 rounds of 25 ms for the saved album key, idling the main looper each
        // round so posted work runs.
        for (int i = 0; i < 400 && !activity.getSharedPreferences(DataSaved.PREFS_NAME, 0).contains(DataSaved.ALBUM_KEY); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Only laid-out child cells are read, so the array has one name per visible cell.
        String[] names = new String[grid.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.txt)).getText().toString();
        }
        return names;
    }
}
