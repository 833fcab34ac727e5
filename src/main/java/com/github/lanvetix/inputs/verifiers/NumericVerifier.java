/*
 * Decides whether a string is a numeric literal: an optional sign, then either a 0x hexadecimal
 * number or a decimal with an optional fraction, exponent and one trailing d, f or l type suffix.
 * performTestNotEmpty delegates to the static isNumeric.
 */
package com.github.lanvetix.inputs.verifiers;

import com.github.lanvetix.inputs.EmptyableVerifier;

/**
 * @description 判断数字，包括：负数（负号在最前）、十六进制、浮点
 */
public class NumericVerifier extends EmptyableVerifier {

    @Override
    public boolean performTestNotEmpty(String value) throws Exception {
        return NumericVerifier.isNumeric(value);
    }

    /**
     * Needs at least one character, since charAt(0) on an empty string throws. A lone sign such as
     * "-" skips the loop and returns false because no digit was seen.
     */
    public static boolean isNumeric(String str) {
        final int len = str.length();
        // 默认前缀长度为 0
        int prefix = 0;
        if (str.charAt(0) == '-' || str.charAt(0) == '+') {
            // 负数前缀为1，剩余是数字部分
            prefix = 1;
        }
        // 检查十六进制前缀 0x
        boolean hex = prefix + 1 < len
                && str.charAt(prefix) == '0'
                && str.charAt(prefix + 1) == 'x';
        // Only a lowercase x counts, so "0X1F" goes to the decimal scan and fails at X.
        if (hex) {
            // 跳过十六进制前缀
            int next = prefix + 2;
            if (next == len) {
                // 只有0x前缀，没有数字
                return false;
            }
            for (int i = next; i < str.length(); ++i) {
                final char c = str.charAt(i);
                // 检查十六进制数字和字母
                if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
                    return false;
                }
            }
            return true;
        }
        // 检查非十六进制数字，最后一个字符单独处理
        final int sz = len - 1;
        int exponential = 0;
        boolean lastNumeric = false;
        boolean decimal = false;
        boolean exponentialEntered = false;
        int i = prefix;
        // Scans every character except the last. For "1.5e3" it marks 1 as a digit, the dot as
        // decimal, 5 as a digit and e as the exponent, leaving 3 for the final check, which
        // returns true.
        for (; i < sz || (i < sz + 1 && exponential != 0 && !lastNumeric); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                exponential = 0;
                lastNumeric = true;
            } else if (str.charAt(i) == '.') {
                // A second dot, or a dot after the exponent, rejects the input, as in "1.2.3" or
                // "1e2.5".
                if (decimal || exponentialEntered) return false;
                decimal = true;
            } else if (str.charAt(i) == 'e' || str.charAt(i) == 'E') {
                if (exponentialEntered) return false;
                if (!lastNumeric) return false;
                exponential = 1;
                exponentialEntered = true;
            } else if (str.charAt(i) == '+' || str.charAt(i) == '-') {
                // A sign inside the number is allowed only right after e or E.
                if (exponential == 0) return false;
                exponential = 0;
                lastNumeric = false;
            } else {
                return false;
            }
        }
        // The last character decides: "1." and "1e+" end in a character that none of these
        // branches accept, so both return false.
        if (i < str.length()) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                // 科学计数法 - 数字
                return true;
            }
            if (str.charAt(i) == 'e' || str.charAt(i) == 'E') {
                // 科学计数法 - e未结束
                return false;
            }
            // float or double
            if (exponential == 0 && (str.charAt(i) == 'd'
                    || str.charAt(i) == 'D'
                    || str.charAt(i) == 'f'
                    || str.charAt(i) == 'F')) {
                // 前面须为数字
                return lastNumeric;
            }
            // l 或 L
            if (str.charAt(i) == 'l' || str.charAt(i) == 'L') {
                // 科学计数法没有结束 或 最后有E没有数字
                return lastNumeric && !exponentialEntered;
            }
            // 其他字符
            return false;
        }
        // 普通数字且没有e
        return exponential == 0 && lastNumeric;
    }
}
