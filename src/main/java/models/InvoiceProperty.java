/*
 * Holds one property pair as five text fields set once at construction, and exposes them under
 * several names. Three getters return propertyTitle, four return itemId and three return
 * itemTitle, so different readers can use the name that fits their row while reading the same
 * fields.
 */
package models;

/**
 * One "title : value" property of an order, invoice, price or cart row: a chosen property item, or
 * a price, box or carton row with an empty rowId and propertyId.
 */
public class InvoiceProperty {
    private String rowId;
    private String propertyId;
    private String propertyTitle;
    private String itemId;
    private String itemTitle;

    /**
     * The loading row of the property adapters.
     */
    public InvoiceProperty() {
    }

    public InvoiceProperty(String rowId, String propertyId, String propertyTitle, String itemId, String itemTitle) {
        this.rowId = rowId;
        this.propertyId = propertyId;
        this.propertyTitle = propertyTitle;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyTitle() {
        return propertyTitle;
    }

    public String getPropertyName() {
        return propertyTitle;
    }

    public String getTitle() {
        return propertyTitle;
    }

    /**
     * For the price row this is the price base id, the key of the price in the cart.
     */
    public String getItemId() {
        return itemId;
    }

    public String getPropertyValue() {
        return itemId;
    }

    public String getPriceId() {
        return itemId;
    }

    public String getId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * Returns itemTitle, the value half of the title : value pair, just as getItemTitle and
     * getValue do.
     */
    public String getPropertyPrice() {
        return itemTitle;
    }

    public String getValue() {
        return itemTitle;
    }
}
