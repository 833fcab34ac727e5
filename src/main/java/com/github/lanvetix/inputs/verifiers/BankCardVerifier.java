/*
 * Checks a non-empty string as a bank card number. It accepts only digits, spaces and hyphens,
 * strips the separators, requires 13 to 19 digits, and passes the digits and their count to
 * matchLuhn for the checksum.
 */
package com.github.lanvetix.inputs.verifiers;

import com.github.lanvetix.inputs.EmptyableVerifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 银行卡
 *
 */
public class BankCardVerifier extends EmptyableVerifier {

    @Override
    public boolean performTestNotEmpty(String value) {
        Pattern p = Pattern.compile("[\\d -]*");
        Matcher m = p.matcher(value);
        if (!m.matches()) {
            return false;
        } else {
            // Removes every non-digit, so "1234 5678-9012 3456" becomes 16 digits.
            p = Pattern.compile("\\D");
            m = p.matcher(value);
            value = m.replaceAll("");
            int len = value.length();
            if (13 <= len && len <= 19) {
                return matchLuhn(value, len);
            }
            return false;
        }
    }

    /**
     * Walks from the rightmost digit, doubling every second one and subtracting 9 from doubles
     * above 9. For "18": 8 counts as is, 1 doubles to 2, the sum is 10, so it is valid.
     */
    private static boolean matchLuhn(String value, int len) {
        int dClear = 0;
        int dSum = 0;
        for (int k = len - 1; k >= 0; k--) {
            char e = value.charAt(k);
            int dInt = Integer.parseInt(String.valueOf(e), 10);
            if (dClear != 0) {
                dInt *= 2;
                if (dInt > 9) {
                    dInt -= 9;
                }
            }
            dSum += dInt;
            dClear = dClear ^ 1;
        }
        return dSum % 10 == 0;
    }
}
