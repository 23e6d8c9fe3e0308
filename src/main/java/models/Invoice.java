/*
 * Holds one invoice of the list as four text fields set once by the constructor, with one getter
 * each; the empty constructor leaves all four null.
 */
package models;

/**
 * An invoice of the invoice list.
 */
public class Invoice {
    private String invoiceId;
    private String invoiceDate;
    private String invoiceCount;
    private String orderId;

    /**
     * The loading footer of InvoiceAdapter.
     */
    public Invoice() {
    }

    public Invoice(String invoiceId, String invoiceDate, String invoiceCount, String orderId) {
        this.invoiceId = invoiceId;
        this.invoiceDate = invoiceDate;
        this.invoiceCount = invoiceCount;
        this.orderId = orderId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getInvoiceCount() {
        return invoiceCount;
    }

    public String getOrderId() {
        return orderId;
    }
}
