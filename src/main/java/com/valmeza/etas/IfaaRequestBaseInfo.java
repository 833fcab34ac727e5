/*
 * An immutable value holding a URL and a request body, both fixed when it is constructed.
 */
package com.valmeza.etas;

/**
 * 发给 IfaaClient 的一次服务器请求：地址和 JSON 请求体
 */
public class IfaaRequestBaseInfo {
    private final String url;
    private final String body;

    public IfaaRequestBaseInfo(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
