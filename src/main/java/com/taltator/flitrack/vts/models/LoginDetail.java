/*
 * Read-only login row, filled by deserialization into private fields and exposed only through
 * getters. userRights and maps are nested objects, while screenInfo holds plain strings. A missing
 * key leaves an object field null and a boolean false.
 */
package com.taltator.flitrack.vts.models;

import java.util.ArrayList;

/** One row of the doLogin reply; the field names are the server's JSON keys. */
public class LoginDetail {

    private String userId;
    private String userName;
    private String userType;
    private String userGroupId;
    private String reSellerId;
    private String timeZone;
    private String serverTime;
    /**
     * timeFormate is the server's spelling; renaming the field would leave it unfilled.
     */
    private String timeFormate;
    /**
     * Null when the reply has no userRights object.
     */
    private LoginDetailUserRights userRights;
    private String privacyPolicyUrl;
    /**
     * Booleans read false when their key is missing, so every flag below counts as off for a reply
     * that lacks it.
     */
    private boolean showChangePassword;
    private boolean smooth;
    private boolean geofence;
    private boolean batteryVoltage;
    private boolean batteryPercentage;
    private String supportName;
    private String supportEmail;
    private String supportMobile;
    private String supportLogo;
    private boolean showSupportDetail;
    /**
     * The list itself is returned, not a copy, so a caller's change is seen by every later reader.
     */
    private ArrayList<String> screenInfo;
    private String portInfo;
    /**
     * Each MapTypeBean carries its own defaultMap flag; the list keeps the reply's order.
     */
    private ArrayList<MapTypeBean> maps;
    private String startupScreen;
    private boolean acceptTerms;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getReSellerId() {
        return reSellerId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getTimeFormate() {
        return timeFormate;
    }

    public LoginDetailUserRights getUserRights() {
        return userRights;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public boolean isShowChangePassword() {
        return showChangePassword;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isBatteryPercentage() {
        return batteryPercentage;
    }

    public String getSupportName() {
        return supportName;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportMobile() {
        return supportMobile;
    }

    public String getSupportLogo() {
        return supportLogo;
    }

    public boolean isShowSupportDetail() {
        return showSupportDetail;
    }

    public ArrayList<String> getScreenInfo() {
        return screenInfo;
    }

    public String getPortInfo() {
        return portInfo;
    }

    public ArrayList<MapTypeBean> getMaps() {
        return maps;
    }

    public String getStartupScreen() {
        return startupScreen;
    }

    public boolean isAcceptTerms() {
        return acceptTerms;
    }
}
