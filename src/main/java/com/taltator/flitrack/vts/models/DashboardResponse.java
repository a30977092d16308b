/*
 * Keeps data rows as Gson JsonObject, so each caller reads keys itself. Gson skips transient
 * fields, so transportFailure is false on every parsed reply. shouldRetry therefore separates the
 * made-up error reply from a real server failure.
 */
package com.taltator.flitrack.vts.models;

import com.google.gson.JsonObject;

import java.util.List;

/** A server reply whose rows are read key by key. */
public class DashboardResponse {

    public String status;
    public List<JsonObject> data;
    public String message;
    public String language;
    public String localMessage;
    /** Set only on the reply made up for a request that never reached the server. */
    private transient boolean transportFailure;

    /** The reply used in place of one that could not be had (no connection, bad address, HTTP error). */
    public static DashboardResponse errorResponse() {
        DashboardResponse response = new DashboardResponse();
        // data stays null on this reply, so callers must check isSuccess before reading rows.
        response.status = "ERROR";
        response.transportFailure = true;
        return response;
    }

    public boolean isSuccess() {
        // Case-sensitive and null-proof: a missing status, or "success", counts as failure.
        return "SUCCESS".equals(status);
    }

    public boolean shouldRetry() {
        return transportFailure;
    }

    @Override
    public String toString() {
        // data is printed in full, so one call can produce a long string.
        return "DashboardResponse{status=" + status + ", message=" + message + ", language=" + language
                + ", localMessage=" + localMessage + ", data=" + data + "}";
    }
}
