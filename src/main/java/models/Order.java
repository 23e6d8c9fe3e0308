/*
 * Holds one order of the list as eight text fields set once by the constructor, and exposes id,
 * date, status and count. The empty constructor leaves all of them null.
 */
package models;

/**
 * An order of the order list.
 */
public class Order {
    private String orderId;
    private String orderDate;
    private String orderStatus;
    private String orderCount;
    private String customerId;
    private String customerName;
    private String sellerId;
    private String sellerName;

    /**
     * The loading footer of OrderAdapter.
     */
    public Order() {
    }

    public Order(String orderId, String orderDate, String orderStatus, String orderCount, String customerId,
                 String customerName, String sellerId, String sellerName) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.orderStatus = orderStatus;
        this.orderCount = orderCount;
        this.customerId = customerId;
        this.customerName = customerName;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    /**
     * The class does not interpret the status; it is returned as the exact text passed in.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderCount() {
        return orderCount;
    }
}
