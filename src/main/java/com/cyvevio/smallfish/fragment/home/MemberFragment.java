/*
 * Shows a paged list of member courses filtered by a category id and a sort order, and opens a
 * course's detail screen on tap. Pulling from the top reloads page 1, and pulling from the bottom
 * asks for the next page until the server's total page count is reached. The two filter values
 * live as tags on tv_all_course and tv_sorting. The popups pick new values, which are written to
 * those tags and trigger a reload. Every resume also reloads from page 1.
 */
package com.cyvevio.smallfish.fragment.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.net.jsonbean.ChannelCategoryItemInfo;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.cyvevio.smallfish.net.jsonbean.OrderTypeInfo;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.OnPopupDismissListener;
import com.cyvevio.smallfish.view.PopupWindowHelper;
import com.lanbedex.common.base.fragment.BaseFragment;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.lanbedex.common.widget.view.CheckableLinearLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_member)
public class MemberFragment extends BaseFragment {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;
    @ViewById(R.id.cll_all_course)
    CheckableLinearLayout cll_all_course;
    @ViewById(R.id.cll_sorting)
    CheckableLinearLayout cll_sorting;
    @ViewById(R.id.tv_all_course)
    TextView tv_all_course;
    @ViewById(R.id.tv_sorting)
    TextView tv_sorting;
    @Pref
    SysUserInfo_ sysUserInfo;
    private ListViewAdapter<CourseInfo> adapter;
    /**
     * The last page requested. reloadList resets it to 1, and a failed request rolls it back by
     * one.
     */
    int pageNum = 1;
    /**
     * -1 means no response has arrived yet, so a bottom pull cannot yet tell whether the last page
     * is reached and always asks for more.
     */
    int totalPage = -1;

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.fragment_member_title);
        activity.setSupportActionBar(toolbar);
        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // With totalPage 3 and pageNum 3 the pull stops with a toast; with pageNum 2
                    // it asks for page 3.
                    if (totalPage > -1 && pageNum >= totalPage) {
                        // The spinner started by the pull must be stopped here, since no request
                        // will end it.
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        pageNum += 1;
                        getList(pageNum);
                    }
                }
            }
        });

        // Both tags start as empty strings, so getList can call toString on them before any filter
        // is picked; afterwards they hold the selected ids.
        tv_sorting.setTag(R.id.id, "");
        tv_all_course.setTag(R.id.id, "");

        initList();
    }

    void reloadList() {
        pageNum = 1;
        // Clearing first keeps page 1 from being appended after the old rows.
        adapter.clear();
        getList(pageNum);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list each time the fragment returns to view, with the filters currently
        // held in the tags.
        this.reloadList();
    }

    void getList(final int pageNumber) {
        // The spinner is cleared again in onComplete or onError.
        srl_list.setRefreshing(true);

        Map<String, String> options = new HashMap<>();
        // The filter values are read from the tags at call time, so every reload and every next
        // page uses the latest picks.
        options.put("pageNumber", TypeCastingUtils.toString(pageNumber));
        options.put("cc_pk_id", tv_all_course.getTag(R.id.id).toString());
        options.put("orderType", tv_sorting.getTag(R.id.id).toString());

        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .pageVIP(sysUserInfo.token().getOr(null), options)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<CourseInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked for again by the next pull.
                        pageNum = pageNumber - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onNext(PagingInfo<CourseInfo> pagingInfo) {
                        // Updated on every page, so the bottom-pull limit follows the server's
                        // latest count.
                        totalPage = pagingInfo.getTotalPage();
                        // An empty page adds no rows.
                        if (pagingInfo.getList().size() > 0) {
                            adapter.addItems(pagingInfo.getList());
                        }
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }
                });

    }

    void initList() {
        adapter = new ListViewAdapter<CourseInfo>(R.layout.list_item_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, CourseInfo item) {
                holder.setText(R.id.tv_title, item.getT_name());
                holder.setText(R.id.tv_content, getString(R.string.activity_search_title_5, item.getT_teacher(), item.getT_video_count(), item.getT_browse_number()));
                holder.setText(R.id.tv_vip, item.getT_vip_title());
                ImageView imageView = holder.findViewById(R.id.iv_image);

                // Corners are rounded with an 8dp radius rather than cropped to an oval.
                Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(8f).oval(false).build();
                // The cover URL is built by prefixing the item's cover path with the server root.
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + item.getT_cover_one())
                        .setSizeByTransformation(214, 156)
                        .transform(transformation)
                        .into(imageView);
            }
        };
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped course's pk id.
                CourseDetailActivity_.intent(activity).pk_id(adapter.getItem(position).getT_pk_id()).start();
            }
        });
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.cll_all_course)
    void onCllAllCourseClick(View view) {
        // A fresh popup is built on each click, so its pre-selection is read from the tag every
        // time.
        MemberAllCourseView memberAllCourseView = new MemberAllCourseView(activity);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(activity, memberAllCourseView, cll_all_course);
        popupWindowHelper.setChecked(tv_all_course.getTag(R.id.id).toString());
        popupWindowHelper.setOnDismissListener(new OnPopupDismissListener<ChannelCategoryItemInfo>() {
            @Override
            public void onDismiss(ChannelCategoryItemInfo result) {
                // Null means the popup closed without a category tap, so the filter and the list
                // stay as they are.
                if (result != null) {
                    tv_all_course.setText(result.getCc_name());
                    tv_all_course.setTag(R.id.id, result.getCc_pk_id());
                    // A new filter restarts paging from page 1.
                    reloadList();
                }
            }
        });
        popupWindowHelper.show();
    }

    @Click(R.id.cll_sorting)
    void onCllSortingClick(View view) {
        MemberSortingView memberSortingView = new MemberSortingView(activity);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(activity, memberSortingView, cll_sorting);
        // Same pattern as the category picker, with the sort order's pk id kept as the tag value.
        popupWindowHelper.setChecked(tv_sorting.getTag(R.id.id).toString());
        popupWindowHelper.setOnDismissListener(new OnPopupDismissListener<OrderTypeInfo>() {
            @Override
            public void onDismiss(OrderTypeInfo result) {
                if (result != null) {
                    tv_sorting.setText(result.getName());
                    tv_sorting.setTag(R.id.id, result.getPk_id());
                    reloadList();
                }
            }
        });
        popupWindowHelper.show();
    }

    @Click(R.id.iv_search)
    void onIvSearchClick(View view) {
        SearchActivity_.intent(activity).start();
    }
}
