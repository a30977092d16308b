/*
 * Deserialized time zone; timezoneValue stays 0 and timezoneName null when their keys are absent.
 */
package com.taltator.flitrack.vts.models;

/** A time zone of the getTimeZoneData reply: its offset value (the id sent back) and its name. */
public class TimeZoneBean {

    private int timezoneValue;
    private String timezoneName;

    public int getTimezoneValue() {
        return timezoneValue;
    }

    public String getTimezoneName() {
        return timezoneName;
    }
}
