/*
 * Binds a list of Audio tracks to card rows in a RecyclerView, with one row per track showing its
 * size and title. A row shows either a download button or a play-local button, depending on
 * whether a file with the track's audio name already exists under the app's public external
 * subfolder. Online and local playback are handed to static members of ScrollingActivity by row
 * position. A download is queued with the system DownloadManager, and the row's own receiver swaps
 * the buttons when a completion broadcast arrives. Whole-row taps go to the clickInterface
 * supplied by the caller.
 */
package helloworld.com.designdemo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import helloworld.com.designdemo.model.Audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AdapterSong extends RecyclerView.Adapter<AdapterSong.MyViewHolder>
{
    /**
     * Checked afresh on every online-play and download tap; isInternetPresent keeps only the
     * latest result.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    LayoutInflater inflater;
    Context context;
    /**
     * Read by position in each bind and in the click listeners. The list passed to the constructor
     * is held rather than copied, so its size drives getItemCount.
     */
    ArrayList<Audio> song;
    View view;
    /**
     * Used both as the folder checked by fileExists and as the destination given to
     * DownloadManager, so a finished download turns a row's download button into the play-local
     * button on the next bind.
     */
    public static final String fileinternalaudiopath = "/audioapp/LatestAudio/";

    clickInterface click;
    ScrollingActivity scrollingActivity;
    public AdapterSong(Context context, ArrayList<Audio> song,clickInterface click) {
        this.context = context;
        this.song = song;
        this.click = click;
        cd = new ConnectionDetector(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.content_rec, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Rejects a missing name, or one that would resolve outside the audio folder, before queueing
     * anything. For example, "../x.mp3" canonicalises to the parent folder and is dropped with a
     * log line. The file is saved under the same name that onBindViewHolder checks for.
     */
    public void downloadAudio(String url, String name, BroadcastReceiver receiver) {
        if (name == null || !isInsideDir(Environment.getExternalStoragePublicDirectory(fileinternalaudiopath), name)) {
            Log.e("downloadAudio", "Invalid file name: " + name);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading...");

        // The caller passes the raw audio name, so this replace only changes names that already
        // hold %20; the URL itself carries the encoded form.
        request.setTitle(name.replace("%20", " "));

        request.allowScanningByMediaScanner(); // Lets the media scanner index the downloaded file
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(fileinternalaudiopath, name);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // The receiver is registered for every completed download, not just this one, so any
        // finished download flips this row's buttons; it unregisters itself when one arrives.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    /**
     * The result depends only on the SDK level: true at GINGERBREAD or above, false below.
     */
    public boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui" +
                        ".DownloadList");
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bind reassigns all three click listeners, so a recycled holder's buttons act on the
        // position it was last bound to.
        holder.txt_size.setText(song.get(position).getSize());

        // The button choice is made from the file system at bind time, so a track downloaded
        // earlier shows the play-local button straight away.
        if (fileExists(Environment.getExternalStoragePublicDirectory(fileinternalaudiopath),
                song.get(position).getAudio())) {
            holder.img_btn_download_play.setVisibility(View.VISIBLE);
            holder.img_btn_download.setVisibility(View.GONE);
        } else {
            holder.img_btn_download.setVisibility(View.VISIBLE);
            holder.img_btn_download_play.setVisibility(View.GONE);
        }
        holder.img_btn_online_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    ScrollingActivity.layout_controls.setVisibility(View.VISIBLE);
                    // Playback starts through static members of ScrollingActivity using this
                    // adapter's position, so the song list there has to be in the same order as
                    // this one.
                    ScrollingActivity.playOnlineSong(position);
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.Nointernet), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });


        holder.txt_title.setText(song.get(position).getAudio());
        holder.img_btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    Log.e("fileinternalpath==", "" + fileinternalaudiopath);
                    String url = "http://audioapp.example/uploads/";
                    // Spaces are encoded for the URL only; for example, "My Song.mp3" becomes
                    // uploads/My%20Song.mp3, while downloadAudio still receives the unencoded name
                    // for the file on disk.
                    url = url + song.get(position).getAudio().replace(" ", "%20");


                    Boolean result = isDownloadManagerAvailable(context);

                    if (result == true) {
                        // Passes this holder's receiver, so the completion that follows flips the
                        // buttons of this holder's row.
                        downloadAudio(url, song.get(position).getAudio(), holder.receiver);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.DownloadManager),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.Nointernet), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        holder.img_btn_download_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollingActivity.playLocalSong(position);
                ScrollingActivity.layout_controls.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Builds the path as a child of the given folder and checks only that something exists there,
     * not that it is a regular file.
     */
    public boolean fileExists(File path, String fileName) {
        File file = new File(path, fileName);
        return file.exists();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * separator is appended so that a sibling such as LatestAudioX does not pass as a prefix, and
     * a name resolving to the folder itself fails too. Any IOException from canonicalisation
     * counts as outside.
     */
    private boolean isInsideDir(File dir, String fileName) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public int getItemCount() {
        return song.size();
    }


    /**
     * Looks up the row's views once per holder and owns one completion receiver for the life of
     * the holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_title, txt_size;
        BroadcastReceiver receiver;

        ImageButton img_btn_download, img_btn_online_play, img_btn_pause, img_btn_download_play;
        public CardView cardview;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_size = (TextView) itemView.findViewById(R.id.txt_size);
            img_btn_download = (ImageButton) itemView.findViewById(R.id.img_btn_download);
            img_btn_online_play = (ImageButton) itemView.findViewById(R.id.img_btn_online_play);
            img_btn_download_play = (ImageButton) itemView.findViewById(R.id.img_btn_download_play);
            cardview = (CardView) itemView.findViewById(R.id.cardview);

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A second tap registers this receiver again, and one unregister removes
                    // both, so the same broadcast may reach it once more after that.
                    try {
                        // Unregisters through the adapter's context, the one downloadAudio
                        // registered with, rather than the context handed to onReceive.
                        AdapterSong.this.context.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        Log.e("onReceive", "Receiver already unregistered");
                    }
                    // Swaps straight to the play-local button without waiting for a rebind.
                    img_btn_download.setVisibility(View.GONE);
                    img_btn_download_play.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.DownloadComplete), Toast
                            .LENGTH_SHORT)
                            .show();
                }
            };

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row taps are ignored when the adapter was built with a null callback.
            if (click != null) {
                click.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Callback for taps on a whole row, given the tapped view and its adapter position.
     */
    public interface clickInterface {
        void onItemClick(View v, int pos);
    }
}
