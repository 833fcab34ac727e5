package com.cyvevio.smallfish.net.rest;

import com.lanbedex.common.util.CLog;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

/**
 * Requests every item on subscribe. Errors are only logged unless a subclass handles them.
 */
public abstract class RestSubscriber<T> implements FlowableSubscriber<T> {

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onError(Throwable e) {
        CLog.d("RestSubscriber", e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
