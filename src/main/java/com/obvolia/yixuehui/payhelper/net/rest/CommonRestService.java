/*
 * Declares Retrofit calls that each take a full URL plus a map of query parameters and return an
 * RxJava Observable: the POST expects a JsonResponse wrapping WxpayInfo, and the GET yields the
 * raw body as a String.
 */
package com.obvolia.yixuehui.payhelper.net.rest;

import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;
import com.obvolia.yixuehui.payhelper.net.jsonbean.JsonResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * @explain 基本的网络数据请求接口，只请求原始数据，不做业务逻辑
 */

public interface CommonRestService {
    //获取微信prepay_id
    @POST
    Observable<JsonResponse<WxpayInfo>> getWeixinUnifiedOrder(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<String> getConnect(@Url String url, @QueryMap Map<String, String> params);
}
