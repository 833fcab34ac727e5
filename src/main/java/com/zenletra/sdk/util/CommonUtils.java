package com.zenletra.sdk.util;

public class CommonUtils {

    /**
     * True for null, empty or all-whitespace text.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
