/*
 * Plain holder, filled once through the constructor and read only through getters; the no-argument
 * form leaves every field null.
 */
package app.models;

/**
 * A PDF catalog of the shop, with its cover picture.
 */
public class CatalogItem {
    private String id;
    private String title;
    private String storeId;
    private String coverUrl;

    /**
     * The loading row of the catalog adapters.
     */
    public CatalogItem() {
    }

    public CatalogItem(String id, String title, String storeId, String coverUrl) {
        this.id = id;
        this.title = title;
        this.storeId = storeId;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same field as getId, so code and id are always equal.
     */
    public String getCode() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return coverUrl;
    }
}
