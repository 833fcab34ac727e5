/*
 * Shows a paged list of courses fetched from a REST service: pulling down reloads from page one,
 * and pulling up appends the next page. initView sets up the toolbar and the swipe listener, then
 * initList builds the adapter. onResume then calls reloadList, which clears the adapter and calls
 * getList. getList sends the page number and the stored token, appends the returned items, records
 * totalPage and stops the spinner on completion or error. pageNum and totalPage are shared by the
 * swipe listener and the request callbacks, so a bottom pull can stop at the last page. Tapping a
 * row opens course detail for that item.
 */
package com.cyvevio.smallfish.activity.course;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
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
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 优秀教师视频列表界面
 */
@EActivity(R.layout.activity_excellent_course_list)
public class ExcellentCourseListActivity extends BaseActivity {
    /**
     * The four view fields are filled by the subclass's onViewChanged just before initView runs,
     * so they are still null earlier in onCreate.
     */
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;

    /**
     * Only the token is read from these preferences; getOr(null) passes null when no token is
     * stored.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * 列表数据适配器
     */
    private ListViewAdapter<CourseInfo> adapter;
    /**
     * 课程列表信息
     */
    int pageNum = 1;
    /**
     * -1 means no response has arrived yet. While it is -1, the bottom-pull check never reports
     * the last page. pageNum above holds the 1-based page most recently requested.
     */
    int totalPage = -1;

    /**
     * 初始化全局控件
     */
    @AfterViews
    void initView() {
        // The empty title keeps the action bar from drawing its own title; the visible title is
        // the toolbar_title text view.
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_excellent_course_title);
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
                // Pulling from the top replaces the whole list; pulling from the bottom asks for
                // one more page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList(); //下拉加载

                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Example: with totalPage 3 and pageNum 3, this only stops the spinner and
                    // shows a toast, and no request is sent. With totalPage still -1, the next
                    // page is always requested.
                    if (totalPage > -1 && pageNum >= totalPage) { //加载结束
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        // The counter advances before the request, and onError steps it back so a
                        // failed page can be asked for again.
                        pageNum++;
                        getList(pageNum); //上拉加载

                    }
                }
            }
        });

        // initList must run here because onResume's reloadList uses the adapter, and onResume
        // comes after this in onCreate.
        initList();
    }

    /**
     * 下拉刷新加载第一页
     */
    void reloadList() {
        // totalPage is left as it was; the next response overwrites it.
        pageNum = 1;
        // Clearing first makes page 1 replace the old rows instead of being appended after them.
        adapter.clear();
        getList(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again from page 1 every time the screen comes to the front,
        // including the first time.
        reloadList();
    }

    /**
     * 加载对应pageNum的数据
     */
    void getList(int pageNum) {
        // The spinner is shown for every request and cleared in onComplete or onError.
        srl_list.setRefreshing(true);
        // The page number is the only query argument, sent as a string under "pageNumber".
        Map<String, String> args = new HashMap<>();
        args.put("pageNumber", TypeCastingUtils.toString(pageNum));
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .pageRecTeleplay(sysUserInfo.token().getOr(null), args)
                .compose(ObservableHelper.<PagingInfo<CourseInfo>>startReading())
                .compose(ObservableHelper2.<PagingInfo<CourseInfo>>checkResult())
                .compose(ObservableHelper.<PagingInfo<CourseInfo>>toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<CourseInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked for again by the next pull.
                        ExcellentCourseListActivity.this.pageNum = pageNum - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onNext(PagingInfo<CourseInfo> listPagingInfo) {
                        // totalPage is refreshed from every response, so the bottom-pull check
                        // uses the latest count.
                        totalPage = listPagingInfo.getTotalPage();
                        // An empty page leaves the adapter unchanged, but pageNum stays advanced.
                        if (listPagingInfo.getList().size() > 0) {
                            adapter.addItems(listPagingInfo.getList());
                        }
                    }

                    @Override
                    public void onComplete() {
                        // On success, the spinner is cleared only here, after onNext has added the
                        // rows.
                        srl_list.setRefreshing(false);
                    }
                });
    }

    /**
     * 初始化List表格
     */
    void initList() {
        // Each row binds one CourseInfo into the course item layout.
        adapter = new ListViewAdapter<CourseInfo>(R.layout.list_item_home_excellent_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, final CourseInfo item) {
                ImageView iv_image = holder.findViewById(R.id.iv_image);
                // The rounded-corner transformation has 8dp corners and is not oval; a new one is
                // built for every bind.
                Transformation transform = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();

                // The cover URL is the server root joined with the item's relative cover path,
                // sized to 240 by 320 before the corners are rounded.
                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + item.getT_cover_two())
                        .setSizeByTransformation(240, 320)
                        .transform(transform)
                        .into(iv_image);
                // Each text is a format string resource filled with one CourseInfo field: name,
                // teacher and teacher introduction.
                holder.setText(R.id.tv_title, getString(R.string.fragment_home_title_9, item.getT_name()));
                holder.setText(R.id.tv_name, getString(R.string.fragment_home_title_10, item.getT_teacher()));
                holder.setText(R.id.tv_content, getString(R.string.fragment_home_title_11, item.getT_teacher_intro()));
            }
        };

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the tapped item's primary key.
                CourseDetailActivity_.intent(activity)
                        .pk_id(adapter.getItem(position).getT_pk_id())
                        .start();
            }
        });
        lv_list.setAdapter(adapter);
        // The adapter is still empty here; rows arrive when reloadList runs from onResume.
        adapter.notifyDataSetChanged();
    }

}
