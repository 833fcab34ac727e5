/*
 * Generic envelope around a payload of type T, with a string code, a message and a systemtime. The
 * code is kept as text, so callers must compare it as a string.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class JsonResponse<T> {
    private String msg;
    private String code;
    /**
     * Boxed Long, so it can hold null rather than defaulting to zero.
     */
    private Long systemtime;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSystemtime(Long systemtime) {
        this.systemtime = systemtime;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public Long getSystemtime() {
        return systemtime;
    }

    public T getData() {
        return data;
    }
}
