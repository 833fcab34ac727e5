/*
 * onResponse receives the response text and onError receives an error message.
 */
package com.valmeza.etas.callback;

/**
 * IfaaClient 的应答：服务器返回的 JSON，或网络错误
 */
public interface IfaaHttpCallback {
    void onResponse(String response);

    void onError(String msg);
}
