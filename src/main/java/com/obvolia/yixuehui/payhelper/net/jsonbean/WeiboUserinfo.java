/*
 * Field names use the response's own snake_case keys, and Lombok @Data supplies the accessors.
 */
package com.obvolia.yixuehui.payhelper.net.jsonbean;

import lombok.Data;

/**
 * 微博 users/show 的返回
 */
@Data
public class WeiboUserinfo {
    private String screen_name;
    private String avatar_large;
}
