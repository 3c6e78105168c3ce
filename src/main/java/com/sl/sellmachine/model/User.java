/*
 * The answer of login: the user's id and the token issued with it.
 */
package com.sl.sellmachine.model;

public class User {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
