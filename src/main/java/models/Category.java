/*
 * Holds one category row with its identity, labels, parent and product count. The ten-argument
 * constructor sets these values once, and id, title and post count have getters. The empty
 * constructor leaves everything null.
 */
package models;

/**
 * A header, main or sub menu category of the category sheets, with its product count.
 */
public class Category {
    private String id;
    private String title;
    private String tag;
    private String parentId;
    private String parentTitle;
    /**
     * The product count stays text as received, so getPostCount returns it unformatted and
     * unparsed.
     */
    private String postCount;
    // The last four arguments are always "" and nothing reads them.
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;

    /**
     * The loading row of the category adapters.
     */
    public Category() {
    }

    public Category(String id, String title, String tag, String parentId, String parentTitle, String postCount,
                    String extra1, String extra2, String extra3, String extra4) {
        this.id = id;
        this.title = title;
        this.tag = tag;
        this.parentId = parentId;
        this.parentTitle = parentTitle;
        this.postCount = postCount;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPostCount() {
        return postCount;
    }
}
