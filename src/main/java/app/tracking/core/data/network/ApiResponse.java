/*
 * Mirrors a server reply as Gson fills it: a status, several messages and dialog labels, and a
 * typed data payload.
 */
package app.tracking.core.data.network;

/**
 * A server reply whose rows are mapped to T. The login screen reads the localised message as
 * localizedMessage and the main screen as localMessage; the server sends both keys.
 */
public class ApiResponse<T> {

    public String status;
    public String message;
    public String language;
    public String localMessage;
    public String localizedMessage;
    public String title;
    public String updateLabel;
    public String closeLabel;
    public T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * The match is case-sensitive, so a null status or "success" in lower case counts as failure.
     */
    public boolean isSuccess() {
        return "SUCCESS".equals(status);
    }
}
