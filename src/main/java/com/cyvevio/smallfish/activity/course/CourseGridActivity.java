/*
 * Shows a paged grid of courses for the category id pk_id, titled with title_name, and opens the
 * course detail screen for a tapped item. initView sets up the toolbar and the two-way swipe
 * layout, then initList builds the adapter. onResume clears the grid and loads from page 1;
 * pulling down reloads and pulling up fetches the next page. getList requests one page with the
 * stored token, appends its items and records the total page count, and the refresh indicator goes
 * off when the request finishes or fails.
 */
package com.cyvevio.smallfish.activity.course;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_course_grid)
public class CourseGridActivity extends BaseActivity {

    @Pref
    SysUserInfo_ sysUserInfo;
    @Extra
    String title_name;
    @Extra
    String pk_id;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;

    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.gv_list)
    GridView gv_list;

    /**
     * pageNum is the last page requested that did not fail. totalPage stays -1 until the first
     * response, meaning the count is unknown and paging on is allowed.
     */
    int pageNum = 1;
    int totalPage = -1;
    /**
     * Created in initList, which initView calls during onCreate through the layout callback;
     * onResume comes later, so the first reloadList finds it set.
     */
    ListViewAdapter<CourseInfo> adapter;

    @AfterViews
    void initView() {
        // The built-in title is emptied so only toolbar_title shows the name.
        toolbar.setTitle("");
        toolbar_title.setText(title_name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Stop paging once the last known page has been loaded
                    if (totalPage > -1 && pageNum >= totalPage) {
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        // The pre-increment stores the new page before the request, e.g. pageNum 2
                        // asks for page 3; with totalPage 3 the next bottom pull then stops at the
                        // check above.
                        getList(++pageNum);
                    }
                }
            }
        });
        initList();
    }

    void reloadList() {
        // Resets to page 1 and empties the grid before fetching, so a reload never appends to
        // stale items.
        pageNum = 1;
        adapter.clear();
        getList(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the grid after returning from the detail screen, at
        // the cost of one request each time.
        reloadList();
    }

    void getList(int page) {
        // The indicator is switched on here so both pull directions and onResume show it;
        // onComplete or onError switch it off.
        srl_list.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        // The page goes to the server as a string and the category under c_pk_id; an unset token
        // is sent as null.
        map.put("pageNumber", TypeCastingUtils.toString(page));
        map.put("c_pk_id", pk_id);
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .pageCategoryTeleplay(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.<PagingInfo<CourseInfo>>startReading())
                .compose(ObservableHelper2.<PagingInfo<CourseInfo>>checkResult())
                .compose(ObservableHelper.<PagingInfo<CourseInfo>>toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<CourseInfo>>() {
                    @Override
                    public void onNext(PagingInfo<CourseInfo> infoPagingInfo) {
                        // totalPage is overwritten by each response, so the bottom-pull limit
                        // follows the server's latest count.
                        totalPage = infoPagingInfo.getTotalPage();
                        // Empty pages add nothing; the grid only grows here, since clearing
                        // happens only in reloadList.
                        if (infoPagingInfo.getList().size() > 0) {
                            adapter.addItems(infoPagingInfo.getList());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The failed page is asked for again by the next pull.
                        pageNum = page - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) t).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }
                });
    }

    void initList() {
        // Each cell shows the course name and its first cover image, loaded from the server root
        // plus the cover path, sized 330 by 240 and given 8dp rounded corners.
        adapter = new ListViewAdapter<CourseInfo>(R.layout.list_item_home_job) {
            @Override
            protected void onBindData(GodViewHolder holder, final int position, CourseInfo courseInfo) {
                holder.setText(R.id.tv_title, courseInfo.getT_name());
                ImageView iv_image = holder.findViewById(R.id.iv_image);
                Transformation roundedCornersTransformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + courseInfo.getT_cover_one())
                        .setSizeByTransformation(330, 240).transform(roundedCornersTransformation)
                        .into(iv_image);
            }
        };
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position maps straight to the adapter item; only pk_id is passed, so
                // the detail screen gets no play_time extra.
                CourseDetailActivity_.intent(activity)
                        .pk_id(adapter.getItem(i).getT_pk_id())
                        .start();
            }
        });
        gv_list.setAdapter(adapter);
        // Notifying right after attaching draws the grid while it is still empty; items arrive
        // later through addItems.
        adapter.notifyDataSetChanged();
    }

}
