/*
 * Base for AndroidAnnotations fragments. Once views are bound, it keeps the host as a
 * BaseActivity. RxBus subscriptions made by subclasses go into one CompositeDisposable, which is
 * cleared when the view is destroyed, so they end with the view.
 */
package com.lanbedex.common.base.fragment;

import android.support.v4.app.Fragment;

import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.rxbus.RxBus;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment {

    /**
     * Null until initBase runs; the cast throws ClassCastException if the host is not a
     * BaseActivity.
     */
    protected BaseActivity activity;
    private final CompositeDisposable rxSubscription = new CompositeDisposable();

    @AfterViews
    protected void initBase() {
        //将activity提供出来方便子类使用
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes current subscriptions but leaves the container usable, so a recreated
        // view can register again.
        rxSubscription.clear();
    }

    protected void registerRxBus(Class clazz, Consumer consumer) {
        rxSubscription.add(RxBus.getInstance().register(clazz, consumer));
    }

    protected void registerRxBus(Class clazz, Consumer consumer, Scheduler scheduler) {
        rxSubscription.add(RxBus.getInstance().register(clazz, consumer, scheduler));
    }
}
