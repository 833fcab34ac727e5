package com.github.lanvetix.inputs;

import java.util.regex.Pattern;

public class StaticScheme {

    private static final Pattern CHINESE_MOBILE = Pattern.compile("^(\\+?\\d{2}-?)?1[3-9]\\d{9}$");

    /**
     * Runs before every other scheme of its input, so an empty field reports this message.
     */
    public static Scheme Required() {
        return new Scheme(value -> value != null && value.length() > 0, -1024, "此为必填项目");
    }

    public static Scheme ChineseMobile() {
        return new Scheme(new EmptyableVerifier() {
            @Override
            public boolean performTestNotEmpty(String value) {
                return CHINESE_MOBILE.matcher(value).matches();
            }
        }, 0, "请输入有效的手机号");
    }
}
