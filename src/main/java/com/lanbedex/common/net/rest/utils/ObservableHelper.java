package com.lanbedex.common.net.rest.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanbedex.common.base.activity.ActivityStackManager;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * @explain Flowable辅助类
 * 请求在IO线程上工作，在UI线程上返回
 */
public class ObservableHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the request on an IO thread and shows a loading dialog on the current screen while it
     * runs. The dialog is shown and closed through the main looper, so the request never waits
     * for it and may be subscribed from any thread.
     */
    public static final <T> FlowableTransformer<T, T> startReading() {
        return upstream -> Flowable.defer(() -> {
            final Loading loading = new Loading();
            return upstream
                    .doOnSubscribe(s -> MAIN.post(loading::show))
                    .doFinally(() -> MAIN.post(loading::dismiss));
        }).subscribeOn(Schedulers.io());
    }

    public static final <T> FlowableTransformer<T, T> toMainThread() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One request's dialog; used on the main thread only.
     */
    private static class Loading {
        Activity activity;
        ProgressDialog dialog;

        void show() {
            activity = ActivityStackManager.getInstance().currentActivity();
            if (activity != null && !activity.isFinishing()) {
                dialog = ProgressDialog.show(activity, null, "加载中…", true, false);
            }
        }

        void dismiss() {
            if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
