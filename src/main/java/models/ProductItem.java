/*
 * Carries one product from a response to a list row or the detail screen through three
 * constructors that build on each other. The 17-argument form fills the product fields, the
 * 18-argument form adds mode, and the 24-argument form adds the list state. Many getters are
 * aliases that return the same field under other names, and the empty constructor leaves
 * everything null and both page fields at zero.
 */
package models;

import java.util.ArrayList;

/**
 * One product of a list or of the detail screen. The 24-argument form also carries the list
 * state (search text, sub-category filter, main menu and paging) the list was fetched with.
 */
public class ProductItem {
    private String productId;
    private String productCopyId;
    private String productPicUrl;
    private String productName;
    private String productExplain;
    private String subCategoryId;
    private String subJobId;
    private String middleCategoryId;
    private String storeId;
    private String categoryId;
    private String categoryTitle;
    private String menuMainId;
    private String menuHeaderId;
    private String productCode;
    private String countryId;
    private ArrayList<String> imageUrls;
    private String price;
    private String hasVideo;
    private String mode;
    private String searchText;
    private String subCategoryTitle;
    private String mainMenuId;
    private String mainMenuTitle;
    /**
     * These are ints, so they are 0 for objects built by the 17- and 18-argument constructors and
     * for the loading row; a list reading such a row back would see page 0 of 0.
     */
    private int pageNumber;
    private int totalPages;

    /**
     * The loading row of the product adapters.
     */
    public ProductItem() {
    }

    public ProductItem(String productId, String productCopyId, String productPicUrl, String productName,
                       String productExplain, String subCategoryId, String middleCategoryId, String storeId,
                       String categoryId, String categoryTitle, String menuMainId, String menuHeaderId,
                       String productCode, String countryId, ArrayList<String> imageUrls, String price,
                       String hasVideo) {
        this.productId = productId;
        this.productCopyId = productCopyId;
        this.productPicUrl = productPicUrl;
        this.productName = productName;
        this.productExplain = productExplain;
        this.subCategoryId = subCategoryId;
        this.middleCategoryId = middleCategoryId;
        this.storeId = storeId;
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
        this.menuMainId = menuMainId;
        this.menuHeaderId = menuHeaderId;
        this.productCode = productCode;
        this.countryId = countryId;
        this.imageUrls = imageUrls;
        this.price = price;
        this.hasVideo = hasVideo;
    }

    /**
     * The detail screen's product, with the mode it was loaded in.
     */
    public ProductItem(String productId, String productCopyId, String productPicUrl, String productName,
                       String productExplain, String subCategoryId, String middleCategoryId, String storeId,
                       String categoryId, String categoryTitle, String menuMainId, String menuHeaderId,
                       String productCode, String countryId, ArrayList<String> imageUrls, String price,
                       String hasVideo, String mode) {
        // Delegates to the 17-argument constructor first, then sets mode; searchText, subJobId and
        // the paging fields stay null or 0 on this path.
        this(productId, productCopyId, productPicUrl, productName, productExplain, subCategoryId,
                middleCategoryId, storeId, categoryId, categoryTitle, menuMainId, menuHeaderId,
                productCode, countryId, imageUrls, price, hasVideo);
        this.mode = mode;
    }

    /**
     * A row of a product list. subCategoryId is the list's sub-category filter, which the list
     * reads back from its last row; the product's own sub job id is kept apart in subJobId.
     */
    public ProductItem(String productId, String productCopyId, String productPicUrl, String productName,
                       String productExplain, String subJobId, String middleCategoryId, String storeId,
                       String categoryId, String categoryTitle, String menuMainId, String menuHeaderId,
                       String productCode, String countryId, ArrayList<String> imageUrls, String price,
                       String hasVideo, String searchText, String subCategoryId, String subCategoryTitle,
                       String mainMenuId, String mainMenuTitle, int pageNumber, int totalPages) {
        // The filter, not the product's own sub job id, goes into the 17-argument constructor's
        // subCategoryId slot. As a result getSubCategoryId returns the list filter for list rows
        // but the product's own value for the other forms, and swapping these two arguments would
        // change what the list reads back.
        this(productId, productCopyId, productPicUrl, productName, productExplain, subCategoryId,
                middleCategoryId, storeId, categoryId, categoryTitle, menuMainId, menuHeaderId,
                productCode, countryId, imageUrls, price, hasVideo);
        // Set after delegation because the 17-argument constructor has no slot for these values.
        this.subJobId = subJobId;
        this.searchText = searchText;
        this.subCategoryTitle = subCategoryTitle;
        this.mainMenuId = mainMenuId;
        this.mainMenuTitle = mainMenuTitle;
        this.pageNumber = pageNumber;
        // Both ints are stored exactly as passed; nothing here checks that pageNumber does not
        // exceed totalPages.
        this.totalPages = totalPages;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * getId and getLink are aliases of getProductId; all three return the same field.
     */
    public String getId() {
        return productId;
    }

    public String getLink() {
        return productId;
    }

    public String getProductCopyId() {
        return productCopyId;
    }

    public String getCopyId() {
        return productCopyId;
    }

    /**
     * getCopyId and getKey both return productCopyId, so a caller using getKey as a map key is
     * keying on the copy id, not on productId.
     */
    public String getKey() {
        return productCopyId;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }

    /**
     * getImageUrl, getImage, getThumbnail and getProductPicUrl all return the single picture URL,
     * which is separate from the imageUrls list.
     */
    public String getImageUrl() {
        return productPicUrl;
    }

    public String getImage() {
        return productPicUrl;
    }

    public String getThumbnail() {
        return productPicUrl;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * getName and getTitle are aliases of getProductName.
     */
    public String getName() {
        return productName;
    }

    public String getTitle() {
        return productName;
    }

    public String getProductExplain() {
        return productExplain;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getMiddleCategoryId() {
        return middleCategoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * The list passed in is stored by reference, and getImageUrls, getImageList and getImages
     * return that same list, so a change through one is seen through all of them and in the
     * caller's copy.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public ArrayList<String> getImageList() {
        return imageUrls;
    }

    public ArrayList<String> getImages() {
        return imageUrls;
    }

    public String getPrice() {
        return price;
    }

    /**
     * hasVideo is text, not a boolean; getVideoFlag returns the same string, and the class does
     * not interpret it.
     */
    public String getHasVideo() {
        return hasVideo;
    }

    public String getVideoFlag() {
        return hasVideo;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getSubCategoryTitle() {
        return subCategoryTitle;
    }

    public String getMainMenuId() {
        return mainMenuId;
    }

    public String getMainMenuTitle() {
        return mainMenuTitle;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
