/*
 * The answer of getBorrowDetail: a record's id and its amount.
 */
package com.sl.sellmachine.model;

public class Borrow {
    private String id;
    private double amount;

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }
}
