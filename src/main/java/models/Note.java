/*
 * Holds one price entry of a product as twelve text fields and a property list, all set once by
 * the constructor. The class exposes the row id, the detail text through getExplain and the
 * property list.
 */
package models;

import java.util.ArrayList;

/**
 * One price of a product in the price list, with its chosen properties (the price, box and carton
 * rows first or last, as the list builds them).
 */
public class Note {
    private String rowId;
    private String storeId;
    private String detail;
    private String price;
    private String unit;
    private String date;
    private String productId;
    private String isShow;
    private String rejectReason;
    private String priceBaseId;
    private String qtyBox;
    private String qtyCarton;
    private ArrayList<InvoiceProperty> properties;

    /**
     * The loading row of PriceSectionAdapter.
     */
    public Note() {
    }

    public Note(String rowId, String storeId, String detail, String price, String unit, String date,
                String productId, String isShow, String rejectReason, String priceBaseId, String qtyBox,
                String qtyCarton, ArrayList<InvoiceProperty> properties) {
        this.rowId = rowId;
        this.storeId = storeId;
        this.detail = detail;
        this.price = price;
        this.unit = unit;
        this.date = date;
        this.productId = productId;
        this.isShow = isShow;
        this.rejectReason = rejectReason;
        this.priceBaseId = priceBaseId;
        this.qtyBox = qtyBox;
        this.qtyCarton = qtyCarton;
        // Stored by reference and handed back unchanged by getProperties, so readers see entries
        // in exactly the order the caller built them, and later edits to that list show here too.
        this.properties = properties;
    }

    public String getRowId() {
        return rowId;
    }

    /**
     * Named getExplain but returns detail, the free text of the price row.
     */
    public String getExplain() {
        return detail;
    }

    public ArrayList<InvoiceProperty> getProperties() {
        return properties;
    }
}
