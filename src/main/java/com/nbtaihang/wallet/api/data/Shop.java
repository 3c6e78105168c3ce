/*
 * A shop from showMagasinList; its MagID selects the goods of showMarchandiseList.
 */
package com.nbtaihang.wallet.api.data;

public class Shop {
    private int MagID;
    private String name;

    public int getMagID() {
        return MagID;
    }

    public String getName() {
        return name;
    }
}
