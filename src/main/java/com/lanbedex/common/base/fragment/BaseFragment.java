package com.lanbedex.common.base.fragment;

import android.support.v4.app.Fragment;

import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.rxbus.RxBus;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment {

    protected BaseActivity activity;
    private Disposable rxSubscription;

    @AfterViews
    protected void initBase() {
        //将activity提供出来方便子类使用
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getInstance().unRegister(rxSubscription);
    }

    protected void registerRxBus(Class clazz, Consumer consumer) {
        rxSubscription = RxBus.getInstance().register(clazz, consumer);
    }

    protected void registerRxBus(Class clazz, Consumer consumer, Scheduler scheduler) {
        rxSubscription = RxBus.getInstance().register(clazz, consumer, scheduler);
    }
}
