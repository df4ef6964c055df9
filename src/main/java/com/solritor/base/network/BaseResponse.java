package com.solritor.base.network;

/**
 * Every reply carries code ("200" when it succeeded) and the server's message.
 */
public class BaseResponse {
    public static final String SUCCESS = "200";

    public String code;
    public String message;
    public transient BaseRequest request;

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public ErrorResponse toError() {
        ErrorResponse error = new ErrorResponse();
        error.request = request;
        error.code = code;
        error.message = message;
        return error;
    }
}
