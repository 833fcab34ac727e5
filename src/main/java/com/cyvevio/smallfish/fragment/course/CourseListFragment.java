/*
 * Shows a paged list of courses for the category id held in pk_id, fetched from a REST call and
 * shown through a ListViewAdapter. The adapter is built once by initView, and onResume then calls
 * reloadList each time the fragment comes back; that clears the rows and fetches page 1. A top
 * pull reloads the list, and a bottom pull asks for the next page until the total page count from
 * the last response is reached. getList sends the stored token and page number, appends rows on
 * success and rolls pageNum back on error. pageNum and totalPage are shared between the refresh
 * listener and the subscriber callbacks, and tapping a row opens the detail screen for that
 * course.
 */
package com.cyvevio.smallfish.fragment.course;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.fragment.BaseFragment;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The layout named here is inflated for this fragment, and the annotated fields below are filled
 * in before initView runs.
 */
@EFragment(R.layout.fragment_course_list)
public class CourseListFragment extends BaseFragment {
    /**
     * Category id sent as "cc_pk_id" with every page request; it is read from the fragment
     * arguments under the key "pk_id" and stays null if that key is absent.
     */
    @FragmentArg
    String pk_id;

    /**
     * One layout takes both pull directions; getList turns its spinner on, and onError or
     * onComplete turns it off.
     */
    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;

    /**
     * Source of the token sent with each request; getOr(null) means a request goes out with a null
     * token when none is stored.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Created in initList; reloadList and onNext both change it, so initList must run before the
     * first reloadList.
     */
    private ListViewAdapter<CourseInfo> adapter;

    /**
     * pageNum is 1-based and holds the last page requested that did not fail. totalPage stays -1
     * until a response arrives, so a bottom pull is never refused before then.
     */
    int pageNum = 1;
    int totalPage = -1;


    /**
     * Runs once the views are bound and before onResume, so the adapter exists by the time the
     * first reload clears it.
     */
    @AfterViews
    void initView() {

        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Example: with totalPage 3 and pageNum 3, the pull is refused with a toast;
                    // with totalPage -1 (no response yet) the next page is always requested.
                    if (totalPage > -1 && pageNum >= totalPage) {
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        // pageNum advances before the request is sent; onError takes it back.
                        getList(++pageNum);
                    }
                }
            }
        });
        initList();
    }

    /**
     * Clearing before the fetch keeps page 1 from being appended after stale rows; totalPage keeps
     * the value from the last response until the new one arrives.
     */
    void reloadList() {
        pageNum = 1;
        adapter.clear();
        getList(pageNum);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    /**
     * Turns the spinner on, builds the query map and subscribes; the toMainThread step means the
     * callbacks below touch views on the main thread.
     */
    void getList(int page) {
        srl_list.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        // The server takes the 1-based page number as a string parameter.
        map.put("pageNumber", TypeCastingUtils.toString(page));
        map.put("cc_pk_id", pk_id);
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class).pageChannelCategoryTeleplay(sysUserInfo.token().getOr(null), map).compose(ObservableHelper.startReading()).compose(ObservableHelper2.checkResult()).compose(ObservableHelper.toMainThread()).subscribe(new RestSubscriber<PagingInfo<CourseInfo>>() {
            @Override
            public void onError(Throwable e) {
                // The failed page is asked for again by the next pull.
                pageNum = page - 1;
                srl_list.setRefreshing(false);
                ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
            }

            @Override
            public void onNext(PagingInfo<CourseInfo> info) {
                // Updated on every response, so the bottom-pull limit follows the server's latest
                // page count.
                totalPage = info.getTotalPage();
                // An empty page adds nothing, and the spinner still stops in onComplete.
                if (info.getList().size() > 0) {
                    adapter.addItems(info.getList());
                }
            }

            @Override
            public void onComplete() {
                // Stops the spinner after a successful load; onError does the same on failure.
                srl_list.setRefreshing(false);
            }
        });
    }


    /**
     * Binds each row's text and cover image, and sets up the click that opens the detail screen
     * for the tapped course.
     */
    void initList() {
        adapter = new ListViewAdapter<CourseInfo>(R.layout.list_item_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, CourseInfo info) {
                holder.setText(R.id.tv_title, info.getT_name());
                // Builds one line of text from the teacher, the video count and the browse number,
                // using the format string in the resources.
                holder.setText(R.id.tv_content, getString(R.string.activity_search_title_5, info.getT_teacher(), info.getT_video_count(), info.getT_browse_number()));
                holder.setText(R.id.tv_vip, info.getT_vip_title());
                ImageView iv_image = holder.findViewById(R.id.iv_image);
                // A new rounded transformation with 8dp corners, not oval, is built for each bound
                // row.
                Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(8.0F).oval(false).build();
                // The cover path is relative and is prefixed with SERVER_ROOT; the image is sized
                // to 214 by 156.
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + info.getT_cover_one()).setSizeByTransformation(214, 156).transform(transformation).into(iv_image);
            }
        };
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter directly, and the item's t_pk_id is passed
                // on to the detail screen.
                CourseDetailActivity_.intent(activity).pk_id(adapter.getItem(position).getT_pk_id()).start();
            }
        });
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
