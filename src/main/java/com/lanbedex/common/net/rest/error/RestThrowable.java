package com.lanbedex.common.net.rest.error;

/**
 * An error of a request: the message is readable (the server's msg where it sent one), the code
 * is the server's code, or empty for an IO, HTTP or parse error.
 */
public class RestThrowable extends RuntimeException {

    private final String code;

    public RestThrowable(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
