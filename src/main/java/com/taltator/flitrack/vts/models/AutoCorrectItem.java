/*
 * Immutable pair of a user name and its password, both fixed at construction.
 */
package com.taltator.flitrack.vts.models;

/**
 * A remembered account offered by the user name field.
 */
public class AutoCorrectItem {

    private final String userName;
    private final String password;

    public AutoCorrectItem(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The password stays out of toString, so it is never part of the text shown or filtered.
     */
    public String getPassword() {
        return password;
    }

    /**
     * The drop-down shows, filters and completes by the user name only.
     */
    @Override
    public String toString() {
        return userName;
    }
}
