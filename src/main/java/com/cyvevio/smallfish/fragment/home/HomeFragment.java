/*
 * Builds the home screen from one home request: a banner slider, up to eight channel buttons, an
 * advert image, a recommended course list and one course grid per category. initView sets up
 * pull-to-refresh and creates the button and recommended adapters, then calls getList. The
 * adapters must exist first because getList and its onNext use them. onNext passes each part of
 * the HomeInfo response to the matching get or init method. Later taps read the state those calls
 * leave in adapterButton, adsInfo, adsChannelType and courseList. The exchange flow takes a code
 * from a dialog and sends it as a code payment; when that request completes, it offers to open the
 * user's courses.
 */
package com.cyvevio.smallfish.fragment.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.CommonWebActivity_;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.course.CourseGridActivity_;
import com.cyvevio.smallfish.activity.course.CourseListActivity_;
import com.cyvevio.smallfish.activity.course.ExcellentCourseListActivity_;
import com.cyvevio.smallfish.activity.free.LimitedFreeActivity_;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.activity.my.MemberInfoActivity_;
import com.cyvevio.smallfish.activity.my.MyCourseActivity_;
import com.cyvevio.smallfish.fragment.SfBaseFragment;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;
import com.cyvevio.smallfish.net.jsonbean.BannerInfo;
import com.cyvevio.smallfish.net.jsonbean.CategoryInfo;
import com.cyvevio.smallfish.net.jsonbean.ChannelType;
import com.cyvevio.smallfish.net.jsonbean.ChannelTypeInfo;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.cyvevio.smallfish.net.jsonbean.HomeInfo;
import com.cyvevio.smallfish.net.jsonbean.PayAuthInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.VpSwipeToRefresh;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.lanbedex.common.widget.view.CompleteGridView;
import com.lanbedex.common.widget.view.CompleteListView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.squareup.picasso.Transformation;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends SfBaseFragment {
    /**
     * Banner slider; initIndicateView removes all its sliders and rebuilds them on every home
     * response.
     */
    @ViewById(R.id.indicate_view)
    SliderLayout indicate_view;

    @ViewById(R.id.cgv_button)
    CompleteGridView cgv_button;
    /**
     * Created once in initHomeButton and refilled by getHomeButton. A type "4" banner searches it
     * by pkId, so that banner only navigates when the matching channel is among the buttons shown.
     */
    ListViewAdapter<HomeButtonInfo> adapterButton;

    @ViewById(R.id.iv_ads)
    ImageView iv_ads;
    /**
     * adsInfo and adsChannelType are set from the home response according to its isAdvertis
     * flag. getList never resets either one, so a value from an earlier response stays until a
     * later response overwrites it.
     */
    AdvertisementInfo adsInfo;
    ChannelType adsChannelType;

    @ViewById(R.id.clv_excellent_course)
    CompleteListView clv_excellent_course;
    /**
     * Recommended course list. getList clears it before each request and onNext fills it from
     * listRecTeleplay; item clicks read it by position.
     */
    ListViewAdapter<CourseInfo> adapterExcellentCourse;

    /**
     * resName "srl_list" resolves to the same id as R.id.srl_list.
     */
    @ViewById(resName = "srl_list")
    VpSwipeToRefresh srl_list;
    @ViewById
    LinearLayout ll_course;

    /**
     * Holds exactly the category sections added to ll_course, so the next initCategoryList removes
     * only those and leaves the layout's other children in place.
     */
    List<View> courseList = new ArrayList<>();

    @Pref
    SysUserInfo_ sysUserInfo;

    @AfterViews
    void initView() {
        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads; other directions are ignored and the spinner
                // is left as it is.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getList();
                    // Called right after getList returns, not from the request's callbacks, so the
                    // spinner is hidden without waiting for the response.
                    srl_list.setRefreshing(false);
                }
            }
        });

        // 初始化上面快捷按钮
        initHomeButton();
        // 初始化优质课程推荐列表
        initExcellentCourseList();
        // 默认初始化加载
        getList();
    }

    /**
     * Clears the buttons, then keeps at most the first eight channel types in response order; for
     * example, 10 types give 8 buttons and 3 give 3. Each image path is prefixed with SERVER_ROOT.
     * With no scheduler, fromIterable emits on the calling thread, and toList hands the adapter
     * the whole list in a single addItems call.
     */
    void getHomeButton(List<ChannelTypeInfo> list) {
        adapterButton.clear();
        Observable.fromIterable(list)
                .take(8)
                .map(new Function<ChannelTypeInfo, HomeButtonInfo>() {
                    @Override
                    public HomeButtonInfo apply(final ChannelTypeInfo info) throws Exception {
                        return HomeButtonInfo.builder()
                                .title(info.getCt_name())
                                .pkId(info.getCt_pk_id())
                                .imageUrl(ConstUrls.SERVER_ROOT + info.getCt_image_url())
                                .clickListener(new HomeButton.OnClickListener() {
                                    @Override
                                    public void onClick(View view, HomeButtonInfo info) {
                                        CourseListActivity_.intent(activity)
                                                .title_name(info.getTitle())
                                                .pk_id(info.getPkId())
                                                .start();
                                    }
                                })
                                .build();
                    }
                })
                .toList()
                .subscribe(new Consumer<List<HomeButtonInfo>>() {
                    @Override
                    public void accept(List<HomeButtonInfo> list) throws Exception {
                        adapterButton.addItems(list);
                    }
                });
    }

    /**
     * The recommended list is emptied before the request starts. If the request fails, onError
     * shows its message, and that list stays empty while the other sections keep what they last
     * showed.
     */
    void getList() {
        adapterExcellentCourse.clear();

        // The token comes from stored preferences, or null when none is stored. The RestSubscriber
        // callbacks below run after the three composed helpers.
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .home(sysUserInfo.token().getOr(null))
                .compose(ObservableHelper.<HomeInfo>startReading())
                .compose(ObservableHelper2.<HomeInfo>checkResult())
                .compose(ObservableHelper.<HomeInfo>toMainThread())
                .subscribe(new RestSubscriber<HomeInfo>() {
                    @Override
                    public void onNext(HomeInfo info) {
                        getHomeButton(info.getListChannelType());
                        initIndicateView(info.getListBanner());
                        // The advert image is reloaded on every response, even when isAdvertis
                        // selects neither the advert nor the channel.
                        initHomeAds(ConstUrls.SERVER_ROOT + info.getFreeImage());
                        adapterExcellentCourse.addItems(info.getListRecTeleplay());
                        initCategoryList(info.getListCategory());
                        // "1" keeps the limited-free advert data and "0" keeps the channel, dropping
                        // an earlier advert. Any other value leaves both fields as they were.
                        switch (info.getIsAdvertis()) {
                            case "1":
                                adsInfo = info.getAdvertisMap();
                                break;
                            case "0":
                                adsInfo = null;
                                adsChannelType = info.getChannelType();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is read as a RestThrowable and only its message is shown.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 初始化页面上面的轮播广告
     */
    void initIndicateView(List<BannerInfo> list) {
        // 删除全部Slider
        indicate_view.removeAllSliders();

        // Every banner becomes one slider, added in list order. With an empty list, onComplete
        // still runs, so the slider settings are applied even when there are no slides.
        Flowable.fromIterable(list)
                .subscribe(new Subscriber<BannerInfo>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // A Reactive Streams Flowable emits nothing until items are requested;
                        // requesting Long.MAX_VALUE takes every banner at once.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(final BannerInfo info) {
                        TextSliderView textSliderView = new TextSliderView(activity);
                        textSliderView
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(null);

                        textSliderView.image(ConstUrls.SERVER_ROOT + info.getB_image_url());
                        // The link url and type are stored in the slider's bundle. The click
                        // handler reads them back from the clicked slider instead of from info.
                        Bundle bundle = new Bundle();
                        bundle.putString("url", info.getB_link_url());
                        bundle.putString("type", info.getB_link_type());
                        textSliderView.bundle(bundle);
                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                String linkType = slider.getBundle().getString("type");
                                final String url = slider.getBundle().getString("url");
                                // Type "1" treats url as a course id and "2" ignores url. "3"
                                // opens url in the web screen titled with the app name, and "4"
                                // treats url as a channel pkId. Any other type does nothing.
                                switch (linkType) {
                                    // 内部课程
                                    case "1":
                                        CourseDetailActivity_.intent(activity)
                                                .pk_id(url)
                                                .start();
                                        break;

                                    // 个人会员
                                    case "2":
                                        MemberInfoActivity_.intent(activity).start();
                                        break;

                                    // 外部链接
                                    case "3":
                                        CommonWebActivity_.intent(activity)
                                                .title_name(getString(R.string.app_name))
                                                .url(url)
                                                .start();
                                        break;

                                    // 内部分类
                                    case "4":
                                        // Scans the current buttons by index from 0 to count - 1
                                        // and opens every one whose pkId equals url. For example,
                                        // with 8 buttons, url "12" and only index 3 having pkId
                                        // "12", one course list opens with that button's title.
                                        // With no match, nothing opens.
                                        Flowable.range(0, adapterButton.getCount())
                                                .map(new Function<Integer, HomeButtonInfo>() {
                                                    @Override
                                                    public HomeButtonInfo apply(Integer index) throws Exception {
                                                        return adapterButton.getItem(index);
                                                    }
                                                })
                                                .filter(new Predicate<HomeButtonInfo>() {
                                                    @Override
                                                    public boolean test(HomeButtonInfo buttonInfo) throws Exception {
                                                        return buttonInfo.getPkId().equals(url);
                                                    }
                                                })
                                                .subscribe(new Consumer<HomeButtonInfo>() {
                                                    @Override
                                                    public void accept(HomeButtonInfo buttonInfo) throws Exception {
                                                        CourseListActivity_.intent(activity)
                                                                .title_name(buttonInfo.getTitle())
                                                                .pk_id(url)
                                                                .start();
                                                    }
                                                });
                                        break;
                                }
                            }
                        });

                        indicate_view.addSlider(textSliderView);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        // Applied in onComplete, after every slider has been added. 4000 is the
                        // slide duration in milliseconds.
                        indicate_view.setPresetTransformer(SliderLayout.Transformer.Default);
                        indicate_view.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        indicate_view.setDuration(4000);
                    }
                });
    }

    /**
     * 初始化首页的快捷按钮
     */
    void initHomeButton() {
        // Each row binds its item to the HomeButton at hb_button and uses the click listener that
        // getHomeButton stored in that item.
        adapterButton = new ListViewAdapter<HomeButtonInfo>(R.layout.list_item_home_btn) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, HomeButtonInfo item) {
                HomeButton homeButton = holder.findViewById(R.id.hb_button);
                homeButton.setHomeBottomInfo(item);
                homeButton.setOnClickListener(item.getClickListener());
            }
        };
        cgv_button.setAdapter(adapterButton);
    }

    /**
     * 初始化广告区域
     */
    void initHomeAds(String imageUrl) {
        // The same 8dp, non-oval rounded corners are used for every image this fragment loads.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        PicassoHelper.Builder(activity)
                .load(imageUrl)
                .setSizeByTransformation(690, 180)
                .transform(transformation)
                .into(iv_ads);
    }

    @Click(R.id.iv_ads)
    void onIvAdsClick(View view) {
        // adsInfo is checked first, so a "1" response wins even when an earlier "0" left
        // adsChannelType set. A "0" clears adsInfo, so the channel is used. When both are null,
        // the tap does nothing.
        if (adsInfo != null) {
            LimitedFreeActivity_.intent(activity)
                    .adsInfo(adsInfo)
                    .start();
        } else if (adsChannelType != null) {
            CourseListActivity_.intent(activity)
                    .title_name(adsChannelType.getCt_name())
                    .pk_id(String.valueOf(adsChannelType.getCt_pk_id()))
                    .start();
        }
    }

    /**
     * 初始化优质课程推荐列表
     */
    void initExcellentCourseList() {
        // Recommended rows show t_cover_two. Their title, teacher and teacher intro are each
        // formatted through a string resource that takes one argument.
        adapterExcellentCourse = new ListViewAdapter<CourseInfo>(R.layout.list_item_home_excellent_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, CourseInfo item) {
                ImageView iv_image = holder.findViewById(R.id.iv_image);

                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();

                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + item.getT_cover_two())
                        .setSizeByTransformation(240, 320)
                        .transform(transformation)
                        .into(iv_image);

                holder.setText(R.id.tv_title, getString(R.string.fragment_home_title_9, item.getT_name()));
                holder.setText(R.id.tv_name, getString(R.string.fragment_home_title_10, item.getT_teacher()));
                holder.setText(R.id.tv_content, getString(R.string.fragment_home_title_11, item.getT_teacher_intro()));
            }
        };
        clv_excellent_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position i indexes straight into adapterExcellentCourse.
                CourseDetailActivity_.intent(activity)
                        .pk_id(adapterExcellentCourse.getItem(i).getT_pk_id())
                        .start();
            }
        });
        clv_excellent_course.setAdapter(adapterExcellentCourse);
        adapterExcellentCourse.notifyDataSetChanged();
    }

    @Click(R.id.tv_excellent_course_more)
    void onTvExcellentCourseMoreClick(View view) {
        ExcellentCourseListActivity_.intent(activity).start();
    }

    /**
     * 初始化后台配置的分类列表
     */
    void initCategoryList(List<CategoryInfo> list) {
        // Removes the sections added by the previous response before adding new ones. courseList
        // is cleared in onComplete, after the synchronous iteration ends; clearing the ArrayList
        // while it is being iterated would throw ConcurrentModificationException.
        Flowable.fromIterable(courseList)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View v) throws Exception {
                        ll_course.removeView(v);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        courseList.clear();
                    }
                });

        // One section per category, appended to ll_course in response order. An empty list leaves
        // no sections.
        Observable.fromIterable(list)
                .subscribe(new Consumer<CategoryInfo>() {
                    @Override
                    public void accept(CategoryInfo item) throws Exception {
                        // Inflating with a null parent ignores the layout root's own layout
                        // params, so addView gives the section ll_course's default params.
                        final View rootView = LayoutInflater.from(activity).inflate(R.layout.list_item_home_category, null);

                        TextView tv_title = rootView.findViewById(R.id.tv_title);
                        TextView tv_title_more = rootView.findViewById(R.id.tv_title_more);
                        final CompleteGridView cgv_list = rootView.findViewById(R.id.cgv_list);

                        tv_title.setText(item.getC_name());
                        // The category id and name are stored as tags on the "more" view, and its
                        // click handler reads them back with toString.
                        tv_title_more.setTag(R.id.id, item.getC_pk_id());
                        tv_title_more.setTag(R.id.title, item.getC_name());
                        tv_title_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CourseGridActivity_.intent(activity)
                                        .title_name(view.getTag(R.id.title).toString())
                                        .pk_id(view.getTag(R.id.id).toString())
                                        .start();
                            }
                        });

                        /** 添加列表 */
                        final ListViewAdapter<CourseInfo> adapterCategory = new ListViewAdapter<CourseInfo>(
                                R.layout.list_item_home_job, item.getListCategoryTeleplay()) {
                            @Override
                            protected void onBindData(GodViewHolder holder, int position, CourseInfo item) {
                                ImageView iv_image = holder.findViewById(R.id.iv_image);

                                Transformation transformation = new RoundedTransformationBuilder()
                                        .cornerRadiusDp(8)
                                        .oval(false)
                                        .build();

                                PicassoHelper.Builder(activity)
                                        .load(ConstUrls.SERVER_ROOT + item.getT_cover_one())
                                        .setSizeByTransformation(330, 240)
                                        .transform(transformation)
                                        .into(iv_image);

                                holder.setText(R.id.tv_title, item.getT_name());
                            }
                        };
                        cgv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The position i indexes into this section's adapter, not into any
                                // other category's.
                                CourseDetailActivity_.intent(activity)
                                        .pk_id(adapterCategory.getItem(i).getT_pk_id())
                                        .start();
                            }
                        });
                        cgv_list.setAdapter(adapterCategory);

                        ll_course.addView(rootView);
                        // Tracked here so the next initCategoryList can remove this section.
                        courseList.add(rootView);
                    }
                });
    }

    @Click(R.id.iv_exchange)
    void onIvExchangeClick(View view) {
        // A logged-in user gets the code dialog. Otherwise the activity stack manager runs
        // startMultipleFinish and then toLoginActivity(false), in that order.
        if (isLogin()) {
            final ExchangeInputDialog exchangeInputDialog = new ExchangeInputDialog(activity);
            exchangeInputDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog is dismissed first, and its text is then sent as the code.
                    dialogInterface.dismiss();
                    getPayInfo(exchangeInputDialog.getText());
                }
            });
            exchangeInputDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            exchangeInputDialog.show();
        } else {
            ActivityStackManager.getInstance().startMultipleFinish();
            ActivityStackManager.getInstance().toLoginActivity(false);
        }
    }

    /**
     * 兑换请求
     *
     * @param buyCode 兑换码
     */
    void getPayInfo(String buyCode) {
        // Fixed fields are o_buy_type "3" and o_pay_type "codePay"; buy_code carries the entered
        // text unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("o_buy_type", "3");
        params.put("buy_code", buyCode);
        params.put("o_pay_type", "codePay");

        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .payInfo(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.<PayAuthInfo>startReading())
                .compose(ObservableHelper2.<PayAuthInfo>checkResult())
                .compose(ObservableHelper.<PayAuthInfo>toMainThread())
                .subscribe(new RestSubscriber<PayAuthInfo>() {
                    // A failing request ends here instead of in onComplete, so the success dialog
                    // is not shown.
                    @Override
                    public void onError(Throwable e) {
                        RestThrowable throwable = (RestThrowable) e;
                        ToastHelper.getInstance(activity).showToast(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Success is signalled by completion alone; the PayAuthInfo passed to
                        // onNext is not used.
                        showExchangeOver();
                    }

                    @Override
                    public void onNext(PayAuthInfo payInfo) {

                    }
                });
    }

    void showExchangeOver() {
        ExchangeOverDialog dialog = new ExchangeOverDialog(activity);
        dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the user's courses before dismissing; the negative button only dismisses.
                MyCourseActivity_.intent(activity).start();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Click(R.id.ll_search)
    void onLlSearchClick(View view) {
        SearchActivity_.intent(activity).start();
    }
}
