/*
 * Carries one cart row from the local store to the cart screen as nine values filled by the
 * constructor. Only count and explain can change afterwards, through their setters, so quantity
 * and note edits change this object in place rather than producing a new one.
 */
package models;

import java.util.ArrayList;

/**
 * A row of the local shopping cart (columns 0 to 7 of SHOPPINGCART) with its properties.
 */
public class CartItem {
    private String cartItemId;
    private String productId;
    private String title;
    private String image;
    /**
     * Stored as a String, so a caller that changes the quantity passes the new value back as text
     * through setCount.
     */
    private String count;
    private String explain;
    private String sellerId;
    private String sellerName;
    /**
     * The constructor keeps the caller's list itself and getProperties returns that same list, so
     * adding or removing entries through either changes this row's properties.
     */
    private ArrayList<InvoiceProperty> properties;

    /**
     * The extra row CartFragment appends after the cart rows.
     */
    public CartItem() {
    }

    public CartItem(String cartItemId, String productId, String title, String image, String count, String explain,
                    String sellerId, String sellerName, ArrayList<InvoiceProperty> properties) {
        this.cartItemId = cartItemId;
        this.productId = productId;
        this.title = title;
        this.image = image;
        this.count = count;
        this.explain = explain;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.properties = properties;
    }

    public String getCartItemId() {
        return cartItemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public ArrayList<InvoiceProperty> getProperties() {
        return properties;
    }
}
