/*
 * Generic server reply: error code, result flag and message strings plus a bus_json payload of
 * type T; Lombok @Data generates the accessors.
 */
package com.obvolia.yixuehui.payhelper.net.jsonbean;

import androidx.annotation.Keep;

import lombok.Data;

@Keep
@Data
public class JsonResponse<T> {
    private String error_code;
    private String resultflag;
    private String error_msg;
    private T bus_json;
}
