/*
 * Holds one album as Gson reads it from the albums JSON, matching each field by name to its key,
 * such as created_at.
 */
package helloworld.com.designdemo.model;

public class Album {
    /**
     * Kept as a String; the tests pass it as the "item" extra and look up an album's tracks by it.
     */
    private String id;
    private String name;
    private String image;
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
