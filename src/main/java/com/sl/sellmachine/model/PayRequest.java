/*
 * The answer of acheter and payer: an order's OrderID, amount and status text.
 */
package com.sl.sellmachine.model;

public class PayRequest {
    private String OrderID;
    private double amount;
    private String status;

    public String getOrderID() {
        return OrderID;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
