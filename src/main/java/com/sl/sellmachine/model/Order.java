/*
 * One entry of showOrderList: its OrderID, the goods' marid, the amount charged and a status text,
 * all filled by Gson.
 */
package com.sl.sellmachine.model;

public class Order {
    private String OrderID;
    private int marid;
    private double amount;
    private String status;

    public String getOrderID() {
        return OrderID;
    }

    public int getMarid() {
        return marid;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
