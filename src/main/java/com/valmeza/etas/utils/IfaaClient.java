/*
 * IfaaTask sends through this instead of its own OkHttp request whenever one is supplied.
 */
package com.valmeza.etas.utils;

import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;

/**
 * 宿主应用提供的网络通道：把请求发给服务器，并把应答交给回调
 */
public interface IfaaClient {
    void execute(IfaaRequestBaseInfo ifaaRequestBaseInfo, IfaaHttpCallback ifaaHttpCallback);
}
