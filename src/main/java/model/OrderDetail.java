/*
 * Fields are set once by the constructor and read through getters; there are no setters, and
 * getProperties returns the held list itself, so changes made to that list show up in this object.
 */
package model;

import java.util.ArrayList;

import models.InvoiceProperty;

/**
 * A line of an order: product, count, explanation, the seller's reply ("0" not answered yet, "1"
 * available, "2" unavailable) and the chosen properties.
 */
public class OrderDetail {
    private String id;
    private String productId;
    private String productName;
    private String imageUrl;
    /**
     * Kept as text, like every id here, so callers parse it when they need a number.
     */
    private String count;
    private String explanation;
    private String orderId;
    private String customerId;
    private String parentId;
    private String parentReply;
    // These six arguments are "" ("-1" for the fourth on the PDF path) and nothing reads them.
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;
    private ArrayList<InvoiceProperty> properties;

    /**
     * The loading footer of OrderDetailsAdapter.
     */
    public OrderDetail() {
    }

    /**
     * Argument order matters: parentReply comes twelfth, between extra2 and extra3, and not next
     * to parentId.
     */
    public OrderDetail(String id, String productId, String productName, String imageUrl, String count,
                       String explanation, String orderId, String customerId, String parentId, String extra1,
                       String extra2, String parentReply, String extra3, String extra4, String extra5,
                       String extra6, ArrayList<InvoiceProperty> properties) {
        this.id = id;
        this.productId = productId;
        this.productName = productName;
        this.imageUrl = imageUrl;
        this.count = count;
        this.explanation = explanation;
        this.orderId = orderId;
        this.customerId = customerId;
        this.parentId = parentId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.parentReply = parentReply;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCount() {
        return count;
    }

    public String getExplanation() {
        return explanation;
    }

    /**
     * The seller's answer, m_parent_reply.
     */
    public String getStatus() {
        // Callers compare it with the strings "0", "1" or "2", not with numbers.
        return parentReply;
    }

    public ArrayList<InvoiceProperty> getProperties() {
        return properties;
    }
}
