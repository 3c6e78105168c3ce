/*
 * The answer of showUserInfo, filled by Gson from the reply's data: user id, username and saved
 * address.
 */
package com.nbtaihang.wallet.api.data;

public class User_Search {
    private String userId;
    private String username;
    private String address;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }
}
