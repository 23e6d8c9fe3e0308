/*
 * Holds one sub menu entry as five text fields set once by the constructor, with id and title as
 * its read-back values; the empty constructor leaves every field null so the object can stand for
 * a loading row.
 */
package models;

/**
 * A sub menu entry of the product list's category bar.
 */
public class CategoryItem {
    private String id;
    private String title;
    private String description;
    private String avatar;
    private String parentId;

    /**
     * The loading row of CategoryAdapter.
     */
    public CategoryItem() {
    }

    public CategoryItem(String id, String title, String description, String avatar, String parentId) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.avatar = avatar;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
