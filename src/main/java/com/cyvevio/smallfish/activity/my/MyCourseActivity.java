/*
 * Lists the courses the user has bought, one server page at a time. pageNum and totalPage are
 * shared by the swipe listener and getList. A pull from the top resets to page 1 and clears the
 * list; a pull from the bottom asks for the next page unless the last known page was reached. Each
 * reply records totalPage and appends its items, and the refresh indicator goes off on completion
 * or error. Tapping a row opens CourseDetailActivity_ for that course.
 */
package com.cyvevio.smallfish.activity.my;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.net.jsonbean.MyCourseInfo;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 我的课程: the bought courses, page by page; a row opens the course.
 */
@EActivity(R.layout.activity_my_course)
public class MyCourseActivity extends BaseActivity {

    /**
     * Preference store for the token; assigned by MyCourseActivity_ before super.onCreate.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    SwipyRefreshLayout srl_list;
    @ViewById
    ListView lv_list;

    ListViewAdapter<MyCourseInfo> adapter;

    /**
     * The page most recently requested. It starts at 1 and is raised just before each next-page
     * request.
     */
    int pageNum = 1;
    /**
     * -1 until a reply arrives; while it is -1, a bottom pull always requests the next page.
     */
    int totalPage = -1;

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_my_course_title_1);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Back to page 1, clearing first so the fresh page replaces the old rows.
                    pageNum = 1;
                    adapter.clear();
                    getList(pageNum);
                } else if (totalPage > -1 && pageNum >= totalPage) {
                    // No request will end the indicator in this branch, so it is turned off here.
                    srl_list.setRefreshing(false);
                    ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                } else {
                    // Pre-increment, so pageNum names the page being requested.
                    getList(++pageNum);
                }
            }
        });

        // One formatter shared by every row, giving year-month-day text.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        adapter = new ListViewAdapter<MyCourseInfo>(R.layout.item_my_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, MyCourseInfo item) {
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + item.getT_cover_one())
                        .into((ImageView) holder.findViewById(R.id.iv_image));
                holder.setText(R.id.tv_title, item.getT_name());
                // Format resource filled with the teacher and the video count.
                holder.setText(R.id.tv_name, getString(R.string.activity_my_favorite_title_1, item.getT_teacher(), item.getT_video_count()));
                holder.setText(R.id.tv_pay, getString(R.string.activity_my_course_title_4, item.getO_money()));
                // A missing pay time shows as empty text instead of reaching the formatter.
                holder.setText(R.id.tv_time, item.getO_pay_time() == null ? "" : format.format(item.getO_pay_time()));
            }
        };
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseDetailActivity_.intent(activity).pk_id(adapter.getItem(position).getT_pk_id()).start();
            }
        });

        // The first page is requested once the adapter and listener are in place.
        getList(pageNum);
    }

    /**
     * Turns the indicator on and posts the page number as the pageNumber form field along with the
     * stored token. Each successful reply appends its items.
     */
    void getList(int pageNumber) {
        srl_list.setRefreshing(true);
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", TypeCastingUtils.toString(pageNumber));
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .pageMyCourse(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.<PagingInfo<MyCourseInfo>>startReading())
                .compose(ObservableHelper2.<PagingInfo<MyCourseInfo>>checkResult())
                .compose(ObservableHelper.<PagingInfo<MyCourseInfo>>toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<MyCourseInfo>>() {
                    @Override
                    public void onNext(PagingInfo<MyCourseInfo> result) {
                        totalPage = result.getTotalPage();
                        // Appends rather than replaces; only the top pull clears the list.
                        adapter.addItems(result.getList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without onComplete, so the indicator is
                        // switched off here as well.
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }
                });
    }
}
