// Stand-in for Huawei's SDK class com.huawei.hms.common.ApiException (HMS Core is not served).
package com.huawei.hms.common;

/**
 * A failed call to HMS Core, with its status code.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
