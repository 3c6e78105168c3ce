/*
 * One goods item of showMarchandiseList; its marid is what acheter orders and Order repeats.
 */
package com.sl.sellmachine.model;

public class Goods {
    private int marid;
    private String name;
    private double price;

    public int getMarid() {
        return marid;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
