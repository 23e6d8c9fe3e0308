/*
 * Holds one catalog page image as four text fields set once by the constructor, and exposes the
 * image URL and the shared total count; the empty constructor leaves every field null.
 */
package models;

/**
 * One page image of a PDF catalog, with the catalog's total image count.
 */
public class Album {
    private String picId;
    private String picUrl;
    private String totalCount;
    private String catalogId;

    /**
     * The loading row of CatalogImageAdapter.
     */
    public Album() {
    }

    public Album(String picId, String picUrl, String totalCount, String catalogId) {
        this.picId = picId;
        this.picUrl = picUrl;
        this.totalCount = totalCount;
        this.catalogId = catalogId;
    }

    public String getImage() {
        return picUrl;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
