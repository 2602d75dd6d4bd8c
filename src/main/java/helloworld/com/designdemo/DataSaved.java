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

    public static final String Audio = "home";
    public static final String FavouriteS = "Homedata";

    /**
     * Saves the whole track list as one JSON string; each call replaces the previous list.
     */
    public void storeAudioData(Context context, List<Audio> Favourites) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavourites = gson.toJson(Favourites);

        editor.putString(FavouriteS, jsonFavourites);
        editor.commit();
    }

    /**
     * Returns only tracks whose album id equals the given id; an empty list if nothing was saved
     * or nothing matches.
     */
    public ArrayList<Audio> loadAudioData(Context context, String id) {

        List<Audio> audio2 = new ArrayList<>();
        ArrayList<Audio> audio3 = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains(FavouriteS)) {
            String jsonFavourites = settings.getString(FavouriteS, null);
            Gson gson = new Gson();

            Audio[] FavouriteItems = gson.fromJson(jsonFavourites, Audio[].class);
            List<Audio> Favourites = Arrays.asList(FavouriteItems);
            List<Audio> Favourites1 = new ArrayList<>(Favourites);
            for (int i = 0; i < Favourites1.size(); i++) {
                // Throws if a saved track has no album id, since toString is called on it.
                if (id.equals(Favourites1.get(i).getAlbum_id().toString())) {
                    audio2.add(Favourites1.get(i));
                }
            }
        }
        // The cast holds because audio2 is always created as an ArrayList.
        return (ArrayList<Audio>) audio2;
    }

    public void storeAlbumData(Context context, List<Album> album) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonAlbum = gson.toJson(album);

        editor.putString(Audio, jsonAlbum);
        editor.commit();
    }

    public ArrayList<Album> loadAlbumData(Context context) {

        List<Album> album = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,0);
        if (settings.contains(Audio)) {
            String jsonAlbum = settings.getString(Audio, null);
            Gson gson = new Gson();
            Album[] AudioItems = gson.fromJson(jsonAlbum, Album[].class);
            // Arrays.asList is fixed-size, so the result is copied into an ArrayList before it is
            // cast and returned.
            album = Arrays.asList(AudioItems);
            album = new ArrayList(album);
        }
        return (ArrayList<Album>) album;}
}
