/*
 * The answer of checkBankNo: the number it was given and whether it passed.
 */
package com.nbtaihang.wallet.api.data;

public class BankCheckResult {
    private String bankno;
    private boolean valid;

    public String getBankno() {
        return bankno;
    }

    public boolean isValid() {
        return valid;
    }
}
