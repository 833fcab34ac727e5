/*
 * Supplies RxJava 1 transformers that unwrap JsonResponse replies and set threading. A shared
 * private step turns error_code "1" into the bus_json payload and any other code into a
 * ProgressThrowable error. The public variants then either flatten a list payload or pass the
 * single payload on, delivering results on the Android main thread. The raw-String variant skips
 * unwrapping and only sets schedulers.
 */
package com.obvolia.yixuehui.payhelper.net.rest.utils;

import com.obvolia.yixuehui.payhelper.net.jsonbean.JsonResponse;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @explain Observable辅助类
 * 保证返回的Observable在IO线程上工作，在UI线程上返回
 */

public class ObservableHelper {

    //转换json，error_code不为"1"时转为错误

    private static final <T> Observable.Transformer<JsonResponse<T>, T> getBaseEntity() {
        return new Observable.Transformer<JsonResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<JsonResponse<T>> observable) {
                // This io subscribeOn sits nearest the source, so it decides where the request is
                // subscribed; later subscribeOn calls in the public transformers do not move it.
                return observable
                        .subscribeOn(Schedulers.io())
                        .flatMap(response -> Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                // Only the exact string "1" counts as success, and error_code must
                                // be non-null because equals is called on it.
                                if (response.getError_code().equals("1")) {
                                    subscriber.onNext(response.getBus_json());
                                    subscriber.onCompleted();
                                } else {
                                    // The error carries error_msg as its message and error_code,
                                    // so subscribers can branch on getErrercode.
                                    subscriber.onError(new ProgressThrowable(response.getError_msg(),response.getError_code()));
                                }
                            }
                        }));
            }
        };
    }

    public static final <T> Observable.Transformer<JsonResponse<java.util.List<T>>, T> getList() {
        return new Observable.Transformer<JsonResponse<java.util.List<T>>, T>() {

            @Override
            public Observable<T> call(Observable<JsonResponse<List<T>>> observable) {
                // Each list becomes one emission per element, so an empty list just completes; a
                // payload of three items reaches the subscriber as three onNext calls.
                return observable.compose(getBaseEntity())
                        .flatMap((Func1<List<T>, Observable<T>>) list -> Observable.from(list))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * Runs the same pipeline as getEntity, fixed to String.
     */
    public static final Observable.Transformer<JsonResponse<String>, String> getStringEntity() {
        return getEntity();
    }

    public static final <T> Observable.Transformer<JsonResponse<T>, T> getEntity() {
        return new Observable.Transformer<JsonResponse<T>, T>() {

            @Override
            public Observable<T> call(Observable<JsonResponse<T>> observable) {
                return observable.compose(getBaseEntity())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * 处理不带JsonResponse包装的String请求
     */
    public static final Observable.Transformer<String, String> getEntityWithoutJsonResponse() {
        return new Observable.Transformer<String, String>() {

            @Override
            public Observable<String> call(Observable<String> observable) {
                // Plain String replies pass through unchanged, and io wins for subscription
                // because it is nearest the source.
                return observable.subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io());
            }
        };
    }


}
