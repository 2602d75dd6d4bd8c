/*
 * Caches album and audio lists as Gson JSON in one private SharedPreferences file, with each list
 * under its own key. Each store replaces the whole previous list. Each load returns a new list,
 * which is empty when nothing has been stored yet.
 */
package helloworld.com.designdemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import helloworld.com.designdemo.model.Album;
import helloworld.com.designdemo.model.Audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSaved {
    public static final String PREFS_NAME = "sutephoto";

    public static final String ALBUM_KEY = "home";
    public static final String AUDIO_KEY = "Homedata";

    public void storeAudioData(Context context, List<Audio> audio) {

        // Mode 0 is MODE_PRIVATE, and the same file name is used by all four methods.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonAudio = gson.toJson(audio);

        editor.putString(AUDIO_KEY, jsonAudio);
        // commit writes to disk before it returns.
        editor.commit();
    }

    /**
     * Returns only tracks whose album id, as a string, equals id exactly; for example, id "3"
     * picks up album_id "3" but not "03".
     */
    public ArrayList<Audio> loadAudioData(Context context, String id) {

        ArrayList<Audio> albumAudio = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains(AUDIO_KEY)) {
            String jsonAudio = settings.getString(AUDIO_KEY, null);
            Gson gson = new Gson();

            Audio[] audioItems = gson.fromJson(jsonAudio, Audio[].class);
            List<Audio> savedAudio = Arrays.asList(audioItems);
            for (int i = 0; i < savedAudio.size(); i++) {
                if (id.equals(savedAudio.get(i).getAlbum_id().toString())) {
                    albumAudio.add(savedAudio.get(i));
                }
            }
        }
        return albumAudio;
    }

    public void storeAlbumData(Context context, List<Album> album) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonAlbum = gson.toJson(album);

        editor.putString(ALBUM_KEY, jsonAlbum);
        editor.commit();
    }

    /**
     * Returns an empty, modifiable list when no albums were ever stored.
     */
    public ArrayList<Album> loadAlbumData(Context context) {

        ArrayList<Album> album = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,0);
        if (settings.contains(ALBUM_KEY)) {
            String jsonAlbum = settings.getString(ALBUM_KEY, null);
            Gson gson = new Gson();
            Album[] albumItems = gson.fromJson(jsonAlbum, Album[].class);
            // Arrays.asList is fixed-size, so the result is copied into an ArrayList before it is
            // returned.
            album = new ArrayList<>(Arrays.asList(albumItems));
        }
        return album;}
}
