/*
 * Every subscriber shares one publish subject. Posting pushes into it, and registering filters by
 * class and moves delivery to a scheduler.
 */
package com.lanbedex.common.base.rxbus;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Posted events reach the consumers registered for their class, on the main thread unless a
 * scheduler is given.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();
    /**
     * A published subject only delivers events posted after a consumer registers; serializing it
     * lets post be called from several threads at once.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Disposable register(Class<T> eventType, Consumer<T> consumer) {
        return register(eventType, consumer, AndroidSchedulers.mainThread());
    }

    public <T> Disposable register(Class<T> eventType, Consumer<T> consumer, Scheduler scheduler) {
        // ofType also passes subclasses of eventType. The returned Disposable must be kept to stop
        // delivery.
        return bus.ofType(eventType).observeOn(scheduler).subscribe(consumer);
    }

    public void unRegister(Disposable disposable) {
        // A null or already disposed handle is ignored, so calling this twice is harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
