/*
 * Immutable pair of strings, fixed at construction and returned unchanged by the two getters;
 * neither value is checked, so any text passes.
 */
package app.models;

/**
 * An entry of the home screen's highlight bar: the text shown and the key of the screen it opens
 * ("announcement", "social_networks", "catalog_gallery" or "about_us").
 */
public class HighlightItem {
    private String highlightText;
    private String productTitle;

    public HighlightItem(String highlightText, String productTitle) {
        this.highlightText = highlightText;
        this.productTitle = productTitle;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getProductTitle() {
        return productTitle;
    }
}
