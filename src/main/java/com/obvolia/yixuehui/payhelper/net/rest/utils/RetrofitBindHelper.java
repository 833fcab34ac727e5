/*
 * getInstance builds one shared Retrofit lazily on its first call. Its OkHttp client uses
 * ConstUrls.TimeOut seconds for both connect and read timeouts, and its base URL is
 * ConstUrls.getRoot(). doBind returns Retrofit's generated implementation of the given service
 * interface.
 */
package com.obvolia.yixuehui.payhelper.net.rest.utils;

import com.obvolia.yixuehui.payhelper.net.ConstUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @explain Retrofit 绑定:RxJava 1 的 Observable,String 原样返回,其余按 json 解析
 */
public class RetrofitBindHelper {
    private static RetrofitBindHelper instance;
    private final Retrofit retrofit;

    private RetrofitBindHelper() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ConstUrls.TimeOut, TimeUnit.SECONDS)
                .readTimeout(ConstUrls.TimeOut, TimeUnit.SECONDS)
                .build();
        // Retrofit uses the first converter factory that accepts a type, so the scalars converter
        // must stay ahead of Gson, or Gson would also claim String.
        retrofit = new Retrofit.Builder()
                .baseUrl(ConstUrls.getRoot())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * synchronized stops two threads from each building an instance. The base URL is read only
     * once, so a later change to ConstUrls.getRoot() is not picked up.
     */
    public static synchronized RetrofitBindHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitBindHelper();
        }
        return instance;
    }

    public <T> T doBind(Class<T> service) {
        return retrofit.create(service);
    }
}
