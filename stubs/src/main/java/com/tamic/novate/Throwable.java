// Stand-in for Novate's Throwable (not served): a failed request's code, message and response body.
package com.tamic.novate;

public class Throwable extends Exception {
    private final int code;
    private final String response;

    public Throwable(int code, String message, String response) {
        super(message);
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    /** The error response's body, or null when no response came. */
    public String getResponse() {
        return response;
    }
}
