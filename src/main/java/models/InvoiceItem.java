/*
 * Holds one invoice line as text fields plus its property list, set once by the ten-argument
 * constructor. Price, qty and total are each stored as given, so the class never computes total
 * from price and qty, and nothing here checks that they agree.
 */
package models;

import java.util.ArrayList;

/**
 * A line of an invoice: product, unit price, quantity, line total and chosen properties.
 */
public class InvoiceItem {
    private String rowId;
    private String invoiceId;
    private String productId;
    private String title;
    private String imageUrl;
    private String price;
    private String qty;
    private String total;
    private String explain;
    /**
     * The constructor keeps the caller's list itself and getProperties returns that same list, so
     * entries added or removed through either are seen by both; a loading row leaves it null.
     */
    private ArrayList<InvoiceProperty> properties;

    /**
     * The loading row of InvoiceDetailAdapter.
     */
    public InvoiceItem() {
    }

    public InvoiceItem(String rowId, String invoiceId, String productId, String title, String imageUrl, String price,
                       String qty, String total, String explain, ArrayList<InvoiceProperty> properties) {
        this.rowId = rowId;
        this.invoiceId = invoiceId;
        this.productId = productId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.price = price;
        this.qty = qty;
        this.total = total;
        this.explain = explain;
        this.properties = properties;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getTotal() {
        return total;
    }

    public String getExplain() {
        return explain;
    }

    public ArrayList<InvoiceProperty> getProperties() {
        return properties;
    }
}
