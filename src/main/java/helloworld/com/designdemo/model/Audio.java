/*
 * Holds one track as Gson reads it: album_id ties it to an Album's id, and size and duration are
 * display text such as "3.9 MB" and "3:41".
 */
package helloworld.com.designdemo.model;

public class Audio {
    private String id;
    private String album_id;
    private String name;
    /**
     * A bare file name under the server's uploads folder, spaces included; the tests expect "open
     * road.mp3" to be requested as open%20road.mp3.
     */
    private String audio;
    private String duration;
    private String size;
    private String created_at;

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
