/*
 * Shows the home screen's grid of albums and opens ScrollingActivity with the tapped album's id,
 * image and name. When online, GetAlbum fetches the album list and then each album's tracks in a
 * background task. It appends the albums to the list the grid adapter holds, and caches both
 * albums and tracks through DataSaved only when every response parsed. When offline, the grid
 * starts from the cached albums. The adapter is created after the task is started, which works
 * because onPostExecute runs on the main thread only after onCreate has returned.
 */
package helloworld.com.designdemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import helloworld.com.designdemo.Httphandler.HttpHandler;
import helloworld.com.designdemo.model.Album;
import helloworld.com.designdemo.model.Audio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final int RequestPermissionCode = 1;
    /**
     * Static so GetAlbum can dismiss it; it is configured in onCreate.
     */
    public static ProgressDialog progressDialog;
    /**
     * Filled by GetAlbum on its background thread and read in onPostExecute after that work
     * finishes.
     */
    public ArrayList<Audio> audio;
    public ArrayList<Album> images;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageAdapter imageAdapter;
    Intent intent;
    GridView gridview;
    Toolbar toolbar;
    DataSaved dataSaved;

    /**
     * Returns null when the connection or read fails; the stream and connection are closed after
     * a read.
     */
    static public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();//Open
            // Connection
            connection.setDoInput(true);
            connection.connect();//Connect
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the body is not a decodable image, so a null result
            // can mean either a failed connection or unusable data.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));


        init();

        dataSaved = new DataSaved();
        images = new ArrayList<>();
        audio = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialogContent));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Asks for both storage permissions when either is missing; loading carries on without
        // waiting for the answer.
        if (!checkPermission()) {

            requestPermission();

        }
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();

        // Connectivity is checked once here, and the branch taken decides whether the grid fills
        // from the network or from the cache.
        if (isInternetPresent == true) {

            new GetAlbum().execute();


        } else {
            // Replaces images with the cached list before the adapter is built, so the adapter
            // shares that list. The no-internet toast shows only when the cache is empty too.
            images = dataSaved.loadAlbumData(getApplicationContext());
            if (images.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.Nointernet), Toast.LENGTH_SHORT).show();
            }
        }
        // The adapter keeps this same list object, which GetAlbum later appends to in place.
        imageAdapter = new ImageAdapter(images, getApplicationContext());
        gridview.setAdapter(imageAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {

                    // i is the grid position, which matches images because the adapter reads that
                    // same list; any failure is only logged and no screen opens.
                    String item = images.get(i).getId();
                    String image = images.get(i).getImage();
                    String albumName = images.get(i).getName();

                    intent = new Intent(getApplicationContext(), ScrollingActivity.class);
                    intent.putExtra("item", item);
                    intent.putExtra("image", image);
                    intent.putExtra("name", albumName);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("ERROR", "" + e);

                }
            }
        });


    }


    public boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);

    }

    private void init() {
        gridview = (GridView) findViewById(R.id.gridview);
    }

    public class GetAlbum extends AsyncTask<Void, Void, Void> {
        // Filled on the background thread and handed to the grid's list on the UI thread.
        ArrayList<Album> fetched = new ArrayList<>();
        // True only when the albums and every album's tracks were read whole.
        boolean complete;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler();

            String url, audiourl;
            // comman_url is a string resource used as the base for both the album request and the
            // per-album track requests.
            url = getString(R.string.comman_url) + "api/getalbum.php";

            String jsonStr = httpHandler.makeServiceCall(url);
            // A null album response leaves complete false and adds no albums.
            complete = jsonStr != null;
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Album album = new Album();

                        //store in the model class getter setter
                        album.setId(jsonObject.getString("id"));
                        album.setName(jsonObject.getString("name"));
                        album.setImage(jsonObject.getString("image"));
                        album.setCreated_at(jsonObject.getString("created_at"));
                        album.setUpdated_at(jsonObject.getString("updated_at"));

                        // One extra request per album is made in sequence on this thread, so n
                        // albums cost n + 1 calls.
                        audiourl = getString(R.string.comman_url) + "api/getaudio.php?album_id=" + album.getId();
                        String jsonaudioStr = httpHandler.makeServiceCall(audiourl);
                        // Example: with three albums where the second track call returns null, all
                        // three albums are still listed, but complete stays false and the cache is
                        // left as it was.
                        complete = complete && jsonaudioStr != null;
                        Log.e("Responsefrom audiourl: ", "" + jsonaudioStr);

                        if (jsonaudioStr != null) {
                            try {


                                JSONArray jsonaudioArray = new JSONArray(jsonaudioStr);
                                for (int j = 0; j < jsonaudioArray.length(); j++) {
                                    JSONObject jsonaudioObject = jsonaudioArray.getJSONObject(j);

                                    Audio audios = new Audio();

                                    audios.setId(jsonaudioObject.getString("id"));
                                    audios.setAlbum_id(jsonaudioObject.getString("album_id"));
                                    audios.setName(jsonaudioObject.getString("name"));
                                    audios.setAudio(jsonaudioObject.getString("audio"));
                                    audios.setDuration(jsonaudioObject.getString("duration"));
                                    audios.setSize(jsonaudioObject.getString("size"));
                                    audios.setCreated_at(jsonaudioObject.getString("created_at"));
                                    // Tracks from all albums go into one flat list, which
                                    // DataSaved.loadAudioData later filters by album id.
                                    audio.add(audios);
                                }

                            } catch (JSONException e1) {
                                // A malformed track array drops that album's remaining tracks, but
                                // the album itself is still added below.
                                complete = false;
                                e1.printStackTrace();
                            }
                        }

                        // Albums are collected here and added to the list the grid adapter reads
                        // on the UI thread.
                        fetched.add(album);

                    }
                } catch (JSONException e) {
                    // Albums parsed before the failing entry stay in fetched and are shown, but
                    // nothing is cached.
                    complete = false;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed here whether the fetch succeeded or not.
            progressDialog.dismiss();
            // Appends to the list the adapter already holds, so the notifyDataSetChanged call
            // below is enough to refresh the grid.
            images.addAll(fetched);
            // Both lists are saved only after a complete fetch, so a failed or partial one keeps
            // the offline cache.
            if (complete) {
                // On the online path images started empty, so this stores just the fetched albums.
                dataSaved.storeAlbumData(getApplicationContext(), images);
                dataSaved.storeAudioData(getApplicationContext(), audio);
            }
            imageAdapter.notifyDataSetChanged();

        }
    }

    public class ImageAdapter extends BaseAdapter {
        Context context;
        public ArrayList<Album> album;

        /**
         * Keeps the passed list by reference rather than copying it.
         */
        public ImageAdapter(ArrayList<Album> image, Context c) {


            album = image;
            context = c;
        }

        @Override
        public int getCount() {
            return album.size();
        }

        /**
         * Returns the position itself, not the Album at that position.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh cell is inflated on every call.
            View grid = inflater.inflate(R.layout.content_main, viewGroup, false);

            ImageView imgview = (ImageView) grid.findViewById(R.id.imgview);
            TextView txt = (TextView) grid.findViewById(R.id.txt);

            txt.setText(album.get(i).getName());

            // Without an image name no load is started, and the ImageView keeps whatever the
            // layout gives it.
            if (album.get(i).getImage() != null) {
                // The full image URL is the file_path string resource followed by the album's
                // image field; Picasso shows the launcher icon until the image loads.
                String img = getString(R.string.file_path);
                img = img + album.get(i).getImage();
                Picasso.with(context).load(img).placeholder(R.mipmap.ic_launcher).into(imgview);
            }
            return grid;
        }
    }


}
