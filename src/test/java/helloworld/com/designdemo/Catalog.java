package helloworld.com.designdemo;

import android.content.Context;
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

import stubserver.AudioServer;

import static org.robolectric.Shadows.shadowOf;

/** The tests' data: two albums, the first with two tracks, served by the stand-in or saved. */
class Catalog {
    static final String ALBUMS = "[{\"id\":\"1\",\"name\":\"Rock Hits\",\"image\":\"rock.png\",\"created_at\":\"a\",\"updated_at\":\"b\"},"
            + "{\"id\":\"2\",\"name\":\"Jazz Evenings\",\"image\":\"jazz.png\",\"created_at\":\"a\",\"updated_at\":\"b\"}]";
    static final String TRACKS = "[{\"id\":\"1\",\"album_id\":\"1\",\"name\":\"Open Road\",\"audio\":\"open road.mp3\",\"duration\":\"3:41\",\"size\":\"3.4 MB\",\"created_at\":\"a\"},"
            + "{\"id\":\"2\",\"album_id\":\"1\",\"name\":\"Night Drive\",\"audio\":\"night.mp3\",\"duration\":\"4:12\",\"size\":\"3.9 MB\",\"created_at\":\"a\"}]";

    static AudioServer serve(File dir) throws IOException {
        Files.write(new File(dir, "catalog.json").toPath(),
                ("{\"albums\":" + ALBUMS + ",\"tracks\":" + TRACKS + "}").getBytes(StandardCharsets.UTF_8));
        AudioServer server = new AudioServer(dir);
        server.pointAppAt();
        return server;
    }

    static void save(Context context, String tracks) {
        Gson gson = new Gson();
        new DataSaved().storeAlbumData(context, Arrays.asList(gson.fromJson(ALBUMS, Album[].class)));
        new DataSaved().storeAudioData(context, Arrays.asList(gson.fromJson(tracks, Audio[].class)));
    }

    /** Waits, bounded, for GetAlbum to finish on its own thread, then returns each cell's name. */
    static String[] gridNames(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 400 && !activity.getSharedPreferences(DataSaved.PREFS_NAME, 0).contains(DataSaved.Audio); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        String[] names = new String[grid.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.txt)).getText().toString();
        }
        return names;
    }
}
