/*
 * Accepts a MAC address only as 17 characters forming six two-digit hex groups. Groups are split
 * by colons if any colon is present and by hyphens otherwise, and any parse exception yields false
 * rather than propagating.
 */
package com.github.lanvetix.inputs.verifiers;

import com.github.lanvetix.inputs.EmptyableVerifier;

import java.util.Locale;

/**
 * @Description 常用格式（00:24:41:8A:EF:55），但也有（00-24-41-8A-EF-55）格式需要支持
 *
 */
public class MACAddressVerifier extends EmptyableVerifier {

    @Override
    public boolean performTestNotEmpty(String value) throws Exception {
        value = value.toUpperCase(Locale.ENGLISH);
        if (value.length() != "11:22:33:44:55:66".length()) {
            return false;
        }
        // Mixed separators fail: "00:24-41:8A:EF:55" splits on colons into five parts.
        String separator = value.contains(":") ? ":" : "-";
        String[] splits = value.split(separator);
        if (splits.length != 6) {
            return false;
        }
        try {
            for (String item : splits) {
                if (item.length() != 2) {
                    return false;
                }
                int byteValue = Integer.parseInt(item, 16);
                if (byteValue < 0 || byteValue > 0xFF) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
