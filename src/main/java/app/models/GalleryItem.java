/*
 * Plain holder, set once by the constructor and never changed; the empty constructor leaves all
 * fields null.
 */
package app.models;

/**
 * An image gallery of the shop, with its cover picture.
 */
public class GalleryItem {
    private String id;
    private String title;
    private String storeId;
    private String coverUrl;

    /**
     * The loading row of the gallery adapters.
     */
    public GalleryItem() {
    }

    public GalleryItem(String id, String title, String storeId, String coverUrl) {
        this.id = id;
        this.title = title;
        this.storeId = storeId;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title, so subtitle and title always match.
     */
    public String getSubtitle() {
        return title;
    }

    public String getImage() {
        return coverUrl;
    }
}
