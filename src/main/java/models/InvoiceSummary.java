/*
 * Holds the three totals of one invoice as text, exactly as given to the constructor. The class
 * does no arithmetic, so finalAmount is not checked against subtotal minus discount.
 */
package models;

/**
 * The totals row that closes an invoice: subtotal, discount and the final amount.
 */
public class InvoiceSummary {
    private String invoiceId;
    private String subtotal;
    private String discount;
    private String finalAmount;

    public InvoiceSummary(String invoiceId, String subtotal, String discount, String finalAmount) {
        this.invoiceId = invoiceId;
        this.subtotal = subtotal;
        this.discount = discount;
        this.finalAmount = finalAmount;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFinalAmount() {
        return finalAmount;
    }
}
