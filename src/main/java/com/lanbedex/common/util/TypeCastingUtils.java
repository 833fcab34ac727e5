/*
 * Converts values to text and reads a map's text form back into a HashMap.
 */
package com.lanbedex.common.util;

import java.util.HashMap;
import java.util.Map;

public class TypeCastingUtils {

    public static String toString(Object value) {
        return String.valueOf(value);
    }

    /**
     * Reads a map written as {key=value, key2=value2} back into a map.
     */
    public static Map<String, String> mapString2Map(String text) {
        Map<String, String> map = new HashMap<>();
        String body = text.trim();
        if (body.startsWith("{") && body.endsWith("}")) {
            body = body.substring(1, body.length() - 1);
        }
        // Pairs split at every comma, so a value holding a comma is cut. A pair with no key before
        // "=" is skipped and later keys overwrite earlier ones, so "{a=1, b=x=y}" gives a→1,
        // b→x=y.
        for (String pair : body.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
