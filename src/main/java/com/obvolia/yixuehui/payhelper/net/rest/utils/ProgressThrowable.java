/*
 * A checked Throwable that carries a server error code string alongside the usual message and
 * cause; ObservableHelper raises it when a reply's error_code is not "1".
 */
package com.obvolia.yixuehui.payhelper.net.rest.utils;

/**
 * @explain 自定义异常
 */

public class ProgressThrowable extends Throwable {

    /**
     * Every constructor sets this code, but the setter lets callers replace it later.
     */
    String errercode;

    public ProgressThrowable(String errercode) {
        this.errercode = errercode;
    }

    public ProgressThrowable(String message, String errercode) {
        super(message);
        this.errercode = errercode;
    }

    public ProgressThrowable(String message, Throwable cause, String errercode) {
        super(message, cause);
        this.errercode = errercode;
    }

    public ProgressThrowable(Throwable cause, String errercode) {
        super(cause);
        this.errercode = errercode;
    }

    public String getErrercode() {
        return errercode;
    }

    public void setErrercode(String errercode) {
        this.errercode = errercode;
    }
}
