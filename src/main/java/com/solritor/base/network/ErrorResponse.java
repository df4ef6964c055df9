package com.solritor.base.network;

/**
 * A failed call or a reply that is not a success.
 */
public class ErrorResponse extends BaseResponse {
    public static final String SESSION_INVALID = "401";
    public static final String NETWORK_BROKEN = "-1";

    public static ErrorResponse networkBroken(BaseRequest request) {
        ErrorResponse error = new ErrorResponse();
        error.request = request;
        error.code = NETWORK_BROKEN;
        return error;
    }

    public boolean isNetworkBroken() {
        return NETWORK_BROKEN.equals(code);
    }

    /**
     * Posted when the server says the session is no longer valid.
     */
    public static class SessionInvalidEvent {
    }
}
