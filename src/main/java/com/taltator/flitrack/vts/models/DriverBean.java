/*
 * Has only getters, so values come from deserialization into the private fields; a key missing
 * from the reply leaves its field null.
 */
package com.taltator.flitrack.vts.models;

/** A driver of the getDriverInfoFleetGraud reply; contactNo1 is "" when the driver has no number. */
public class DriverBean {

    private String driverName;
    private String contactNo1;
    private String licenseNo;
    private String vehicleNumber;

    public String getDriverName() {
        return driverName;
    }

    /**
     * Can still be null if the key is absent, so test for null as well as empty.
     */
    public String getContactNo1() {
        return contactNo1;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }
}
