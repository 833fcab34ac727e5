/*
 * Pairs a trusted-app command's status with its returned bytes; getStatusStringIFAA2 gives a
 * status a readable name.
 */
package com.zenletra.sdk.authenticatorservice.message;

/**
 * A trusted-app command's answer: status 0 is success, and the data it returns.
 */
public class Result {
    private final int status;
    private final byte[] data;

    public Result(int status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Only 0 and -1 have their own names; any other status is appended to a prefix, so 7 becomes
     * "IFAA_ERR_TA_7".
     */
    public static String getStatusStringIFAA2(int status) {
        switch (status) {
            case 0:
                return "IFAA_ERR_SUCCESS";
            case -1:
                return "IFAA_ERR_NO_RESPONSE";
            default:
                return "IFAA_ERR_TA_" + status;
        }
    }
}
