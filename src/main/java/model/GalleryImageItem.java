/*
 * Fields are set once by the constructor; only the picture URL and the total count have getters,
 * and the count stays a string as received.
 */
package model;

/**
 * One image of a gallery, with the gallery's total image count.
 */
public class GalleryImageItem {
    private String imageId;
    private String picUrl;
    private String totalCount;
    private String galleryId;

    /**
     * The loading row of GalleryAdapter.
     */
    public GalleryImageItem() {
    }

    public GalleryImageItem(String imageId, String picUrl, String totalCount, String galleryId) {
        this.imageId = imageId;
        this.picUrl = picUrl;
        this.totalCount = totalCount;
        this.galleryId = galleryId;
    }

    public String getImage() {
        return picUrl;
    }

    public String getAllCount() {
        return totalCount;
    }
}
