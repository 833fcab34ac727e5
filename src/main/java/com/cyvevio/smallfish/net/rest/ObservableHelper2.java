package com.cyvevio.smallfish.net.rest;

import android.util.Pair;

import com.cyvevio.smallfish.net.jsonbean.AttachInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.HttpException;

public class ObservableHelper2 {

    /**
     * Every error becomes a RestThrowable with a readable message; the server's own errors already
     * are one and keep its msg.
     */
    public static <T> FlowableTransformer<T, T> checkResult() {
        return upstream -> upstream.onErrorResumeNext((Throwable e) -> Flowable.error(toRestThrowable(e)));
    }

    /**
     * After a successful sign-in, stores the session token that came with it in prefs.token().
     */
    public static <T> FlowableTransformer<T, T> getToken(SysUserInfo_ prefs) {
        return upstream -> upstream.doOnNext(t -> {
            String token = RetrofitBindHelper.getInstance().getToken();
            if (prefs != null && token != null) {
                prefs.token().put(token);
            }
        });
    }

    /**
     * Uploads each item's file as the multipart part "file", with the token and data as text
     * parts, all on an IO thread.
     */
    public static FlowableTransformer<Pair<Integer, File>, AttachInfo> uploadFile(String token, Map<String, String> data) {
        return upstream -> upstream
                .flatMap(pair -> RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                        .uploadFile(token, data, MultipartBody.Part.createFormData("file", pair.second.getName(),
                                RequestBody.create(MediaType.parse("image/*"), pair.second))))
                .compose(checkResult())
                .subscribeOn(Schedulers.io());
    }

    private static RestThrowable toRestThrowable(Throwable e) {
        if (e instanceof RestThrowable) {
            return (RestThrowable) e;
        }
        String message;
        if (e instanceof HttpException) {
            message = "服务器异常（" + ((HttpException) e).code() + "）";
        } else if (e instanceof IOException) {
            message = "网络连接失败，请检查网络";
        } else {
            message = "数据异常，请稍后再试";
        }
        RestThrowable restThrowable = new RestThrowable(message, "");
        restThrowable.initCause(e);
        return restThrowable;
    }
}
