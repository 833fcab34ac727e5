/*
 * A Serializable holder for one QQ app id, with accessors generated by Lombok.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class QqInfo implements Serializable {
    private String appId;
}
