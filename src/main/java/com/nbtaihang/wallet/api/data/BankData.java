/*
 * The answer of getBankData: a card number and its owner's user_id.
 */
package com.nbtaihang.wallet.api.data;

public class BankData {
    private String user_id;
    private String bankno;

    public String getUser_id() {
        return user_id;
    }

    public String getBankno() {
        return bankno;
    }
}
