/*
 * Holds one video target as text set once at construction. The five-argument form fills store,
 * product, both URLs and the explanation, while the three-argument form sets only product and the
 * two URLs.
 */
package models;

/**
 * The video of a shop or of a product: only one of storeId and productId is filled.
 */
public class Destination {
    private String storeId;
    private String productId;
    private String videoUrl;
    private String screenshotUrl;
    private String videoExplain;

    public Destination(String storeId, String productId, String videoUrl, String screenshotUrl, String videoExplain) {
        this.storeId = storeId;
        this.productId = productId;
        this.videoUrl = videoUrl;
        this.screenshotUrl = screenshotUrl;
        this.videoExplain = videoExplain;
    }

    /**
     * A product's video, without store or explanation.
     */
    public Destination(String productId, String videoUrl, String screenshotUrl) {
        // storeId and videoExplain stay null on this path, so getStoreId and getVideoExplain
        // return null for such an object.
        this.productId = productId;
        this.videoUrl = videoUrl;
        this.screenshotUrl = screenshotUrl;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getProductId() {
        return productId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public String getVideoExplain() {
        return videoExplain;
    }
}
