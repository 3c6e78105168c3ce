package com.sl.sellmachine.data;

import com.sl.sellmachine.model.User;

/**
 * Holds the signed-in user for the calls that need one.
 */
public class DataHandle {
    /**
     * One per process; user stays null until sign-in calls setUser.
     */
    private static final DataHandle ins = new DataHandle();
    private User user;

    public static DataHandle getIns() {
        return ins;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
