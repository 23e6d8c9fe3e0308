/*
 * Holds one image post as text fields plus a list of image URLs, all set once by the
 * thirteen-argument constructor. The empty constructor leaves every field null for a loading row,
 * so code reading a row must tell the two apart before using getImageUrls.
 */
package models;

import java.util.ArrayList;

/**
 * An image post of the feed (m_post_type other than "video") with its image URLs.
 */
public class ImagePost {
    private String id;
    private String explain;
    private String type;
    private String date;
    private String title;
    private String storeId;
    private String storeName;
    private String storeLogo;
    /**
     * The constructor keeps the caller's list itself and getImageUrls returns that same list, so a
     * change through either is seen by both; for a loading row it is null.
     */
    private ArrayList<String> imageUrls;
    private String fairId;
    // The last three arguments are always "", "1", "" and nothing reads them.
    private String extra1;
    private String extra2;
    private String extra3;

    /**
     * The loading row of the post adapters.
     */
    public ImagePost() {
    }

    public ImagePost(String id, String explain, String type, String date, String title, String storeId,
                     String storeName, String storeLogo, ArrayList<String> imageUrls, String fairId,
                     String extra1, String extra2, String extra3) {
        this.id = id;
        this.explain = explain;
        this.type = type;
        this.date = date;
        this.title = title;
        this.storeId = storeId;
        this.storeName = storeName;
        this.storeLogo = storeLogo;
        this.imageUrls = imageUrls;
        this.fairId = fairId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    public String getId() {
        return id;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * Returns explain, the same value as getExplain, so both names give the post's text.
     */
    public String getDescription() {
        return explain;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getFairId() {
        return fairId;
    }
}
