/*
 * Start-up advert screen. It shows the image passed in the Intent extra and counts down on the
 * skip button once a second, then opens the home screen and finishes. The countdown Disposable is
 * the shared state: a skip disposes it before moving on, and onDestroy disposes it when the screen
 * goes away. toNext is the one exit, used both when the timer completes and when skip is clicked.
 */
package com.cyvevio.smallfish.activity.start;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.net.jsonbean.StartImageInfo;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.widget.utils.PicassoHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ads)
public class AdsActivity extends BaseActivity {
    @ViewById
    ImageView iv_image;
    @ViewById
    TextView tv_skip;
    /**
     * Filled from the ads_info extra before initView runs; it stays null when the launching Intent
     * carries none.
     */
    @Extra("ads_info")
    StartImageInfo adsInfo;
    /**
     * Assigned in initView; the skip click and onDestroy both dispose it and rely on it having
     * been set.
     */
    private Disposable countdown;

    /**
     * The image path of adsInfo is appended to the server root; with no adsInfo (the start request
     * failed) only the countdown shows.
     */
    @AfterViews
    void initView() {
        if (adsInfo != null) {
            PicassoHelper.Builder(activity)
                    .load(ConstUrls.SERVER_ROOT + adsInfo.getS_image_url())
                    .into(iv_image);
        }

        // 3-second countdown shown on the skip button, then continue to home
        countdown = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) throws Exception {
                        // Tick n becomes 3 - n. With take(3) the label shows 3, 2, 1 at 0, 1 and 2
                        // seconds, and the third value completes the stream, which runs toNext.
                        return 3 - tick.intValue();
                    }
                })
                .take(3)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        tv_skip.setText(getString(R.string.activity_ads_title_1, integer));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        toNext();
                    }
                });
    }

    @Click(R.id.tv_skip)
    void onTvSkipClick(View v) {
        // Disposing first stops the completion action from firing later, so toNext runs once.
        countdown.dispose();
        toNext();
    }

    /**
     * finish removes this screen from the back stack, so pressing Back on the home screen does not
     * return to the advert.
     */
    void toNext() {
        HomeActivity_.intent(activity)
                .start();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving by Back ends the countdown too, so it opens no home screen.
        countdown.dispose();
        super.onDestroy();
    }
}
