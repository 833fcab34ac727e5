/*
 * A Serializable holder for these pay settings. Lombok @Data generates the getters, setters,
 * equals, hashCode and toString.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class BappayInfo implements Serializable {
    private String is_show;
    private String appKey;
    private String appSecret;
    private String payCode;
}
