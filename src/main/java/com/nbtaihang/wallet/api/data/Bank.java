/*
 * A bank card as getMyBank lists it; Gson fills the fields, read through getters.
 */
package com.nbtaihang.wallet.api.data;

public class Bank {
    private int id;
    private String bankno;
    private boolean signed;

    public int getId() {
        return id;
    }

    public String getBankno() {
        return bankno;
    }

    public boolean isSigned() {
        return signed;
    }
}
