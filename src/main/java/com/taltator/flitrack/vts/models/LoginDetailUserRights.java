/*
 * Filled by deserialization; only getters exist, so both fields are null when absent.
 */
package com.taltator.flitrack.vts.models;

/** The "userRights" object of a LoginDetail: the user's date format and rights level. */
public class LoginDetailUserRights {

    /**
     * The s prefix is part of the key, and the getters keep it, as in getsUserDateFormate.
     */
    private String sUserDateFormate;
    private String sUserLevelRights;

    public String getsUserDateFormate() {
        return sUserDateFormate;
    }

    public String getsUserLevelRights() {
        return sUserLevelRights;
    }
}
