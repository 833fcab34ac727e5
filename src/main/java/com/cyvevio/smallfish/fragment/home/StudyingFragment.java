/*
 * Shows the user's recently studied courses as a paged list grouped under pinned day headers.
 * Pulling down, and every resume, reloads from page 1; pulling up asks for the next page until
 * totalPage is reached. Each page comes from CommonRestService.pageRecordVideo with the stored
 * token. setData turns the page's entries into course rows and inserts a header whenever the day
 * changes, using timeFlag as running state shared with getTitle. PinnedSectionAdapter renders both
 * row kinds, and tapping a course row opens its detail screen with the stored play time.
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
import com.cyvevio.smallfish.activity.studying.StudyingEditActivity_;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.fragment.BaseFragment;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.DateUtils;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.lanbedex.common.widget.view.PinnedSectionListView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.squareup.picasso.Transformation;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_studying)
public class StudyingFragment extends BaseFragment {

    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView toolbar_title;

    @ViewById(R.id.lv_list)
    ListView lv_list;

    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;

    private PinnedSectionAdapter adapter;

    /**
     * Holds the last page requested; it is advanced before each load-more request and stepped back
     * when that request fails.
     */
    int pageNum = 1;
    /**
     * Stays -1 until the first response sets it, which skips the end-of-list check.
     */
    int totalPage = -1;

    int timeFlag = 0;   //时间标志，0未定位，1今日，2昨日，3更早,区分section

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.fragment_studying_title);
        activity.setSupportActionBar(toolbar);

        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {    //加载更多
                    // Example: with totalPage 3 and pageNum 3 the pull stops with the last-page
                    // toast, while with pageNum 2 it requests page 3. Before any response
                    // totalPage is -1, so the request always goes out.
                    if (totalPage > -1) {
                        if (pageNum >= totalPage) {             //无法再加载
                            srl_list.setRefreshing(false);
                            ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                            return;
                        }
                    }
                    getList(++pageNum); //第一页已加载
                }
            }
        });

        initList();
    }

    /**
     * 刷新
     */
    void reloadList() {
        // Clearing the adapter first means the rows from page 1 replace the old rows instead of
        // being appended after them.
        pageNum = 1;
        adapter.clear();

        getList(pageNum);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initList has already run when the first onResume arrives, so the adapter exists; each
        // resume restarts the list from page 1.
        reloadList();
    }

    void getList(int pageNumber) {
        // The spinner is shown for programmatic loads as well, such as the one triggered from
        // onResume.
        srl_list.setRefreshing(true);

        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", TypeCastingUtils.toString(pageNumber));
        CommonRestService service = RetrofitBindHelper.getInstance().doBind(CommonRestService.class);

        // getOr(null) sends a null token when none is stored.
        service.pageRecordVideo(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<StudyingCourseInfo>>() {
                    @Override
                    public void onNext(PagingInfo<StudyingCourseInfo> info) {
                        // totalPage is updated from every page, so a changed page count on the
                        // server takes effect at the next load-more.
                        totalPage = info.getTotalPage();
                        // An empty page adds nothing, leaving the list and its headers unchanged.
                        if (info.getList().size() > 0) {
                            setData(info.getList());
                        }
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked for again by the next pull.
                        pageNum = pageNumber - 1;
                        // The error path hides the spinner itself, because RxJava never calls
                        // onComplete after onError.
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }

    /**
     * 设置数据列表
     *
     * @param list
     */
    void setData(List<StudyingCourseInfo> list) {
        // Runs synchronously over the given list, so the rows are appended in response order
        // before setData returns.
        Flowable.fromIterable(list)
                .map(new Function<StudyingCourseInfo, MyStudyingItem>() {
                    @Override
                    public MyStudyingItem apply(StudyingCourseInfo info) throws Exception {
                        return MyStudyingItem.builder()
                                .title("")
                                .type(MyStudyingItem.ITEM)
                                .info(info)
                                .build();
                    }
                })
                .subscribe(new Consumer<MyStudyingItem>() {
                    @Override
                    public void accept(MyStudyingItem item) throws Exception {
                        // A header is considered only when this entry's day differs from the last
                        // row's day. The last row is always a course row at this point, because
                        // each header is immediately followed by its item.
                        if (adapter.getCount() > 0) { //最后一项与当前项日期相同，就不再创建新项
                            if (DateUtils.daysBetween(
                                    adapter.getItem(adapter.getCount() - 1).getInfo().getR_create_time(),
                                    item.getInfo().getR_create_time()) != 0) {   //时间不同，可能需要加一个section
                                // Once a header for earlier days has been added, timeFlag is 3, so
                                // later entries all fall under that header. Example: on a first
                                // load, entries from today, yesterday, three days ago and five
                                // days ago produce headers for today, yesterday and earlier, with
                                // no header before the last entry.
                                if (timeFlag < 3) {   //不是更早就加section
                                    adapter.addItem(MyStudyingItem.builder()
                                            .title(getTitle(item))
                                            .type(MyStudyingItem.SECTION)
                                            .timeFlag(timeFlag)
                                            .build());
                                }
                            }
                        } else {
                            // An empty list always starts with a header; getTitle computes its
                            // title and sets timeFlag.
                            adapter.addItem(MyStudyingItem.builder()
                                    .title(getTitle(item))
                                    .type(MyStudyingItem.SECTION)
                                    .timeFlag(timeFlag)
                                    .build());
                        }
                        // Each course row carries the flag of the header it falls under, as set by
                        // the latest getTitle call.
                        item.setTimeFlag(timeFlag);
                        adapter.addItem(item);
                    }
                });
    }

    /**
     * 根据时间确定标题内容和timeFlag
     *
     * @param item
     * @return 标题内容
     */
    String getTitle(MyStudyingItem item) {
        String title;
        // The comparison uses the current time, so the same entry can get a different title on a
        // later reload.
        Date date = new Date();
        if (DateUtils.isSameDay(date, item.getInfo().getR_create_time())) {         //今日
            timeFlag = 1;
            title = "今日";
        } else {
            // An entry on a different calendar day with a day gap of exactly 1 counts as
            // yesterday; any other result counts as earlier.
            if (DateUtils.daysBetween(item.getInfo().getR_create_time(), date) == 1) {      //昨日
                timeFlag = 2;
                title = "昨日";
            } else {                                                 //更早
                timeFlag = 3;
                title = "更早";
            }
        }
        return title;
    }

    void initList() {
        // Section rows use the title layout and course rows use the course layout, chosen by
        // getItemLayout.
        adapter = new PinnedSectionAdapter(R.layout.list_item_studing_title, R.layout.list_item_studing_course);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only course rows react; a tap on a section header falls through the switch.
                switch (adapter.getItem(position).getType()) {
                    case MyStudyingItem.ITEM: {
                        CourseDetailActivity_.intent(activity)
                                .pk_id(adapter.getItem(position).getInfo().getT_pk_id())
                                .play_time(adapter.getItem(position).getInfo().getR_play_time())
                                .start();
                    }
                    break;
                }
            }
        });
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.tv_edit)
    void onTvEditClick(View view) {
        StudyingEditActivity_.intent(activity).start();
    }

    /**
     * 转化时间为时分秒
     *
     * @param time 毫秒数
     * @return 0:0:2
     */
    private String formatSeconds(long time) {
        // The millisecond input is truncated to whole seconds, and the components are not
        // zero-padded. Example: 3725000 ms is 3725 s, giving 3725/3600 = 1, 3725%3600/60 = 2 and
        // 3725%60 = 5, so "1:2:5". An input of 999 ms gives 0 s and "0:0:0".
        long seconds = time / 1000;
        if (seconds <= 0) {
            return "0:0:0";
        }
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "0:0:%d", seconds % 60);
        }
        if (seconds < 3600) {
            return String.format(Locale.getDefault(), "0:%d:%d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%d:%d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Implements the PinnedSectionListView contract: a row's view type equals its type field, and
     * the two types map to the title and course layouts.
     */
    class PinnedSectionAdapter extends ListViewAdapter<MyStudyingItem> implements PinnedSectionListView.PinnedSectionListAdapter {
        private int mTitleLayoutId;
        private int mItemLayoutId;

        public PinnedSectionAdapter(int mTitleLayoutId, int mItemLayoutId) {
            // The course layout is handed to the base class, and getItemLayout overrides the
            // choice for each view type.
            super(mItemLayoutId);
            this.mTitleLayoutId = mTitleLayoutId;
            this.mItemLayoutId = mItemLayoutId;
        }

        @Override
        protected int getItemLayout(int viewType) {
            if (viewType == MyStudyingItem.ITEM) {
                return mItemLayoutId;
            } else {
                return mTitleLayoutId;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover both values of MyStudyingItem's type, ITEM 0 and SECTION 1, because
            // getItemViewType returns those values directly.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataSet.get(position).getType();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Headers are the rows the list keeps pinned at the top while scrolling.
            return viewType == MyStudyingItem.SECTION;
        }

        @Override
        protected void onBindData(GodViewHolder holder, int position, MyStudyingItem item) {
            if (item.getType() == MyStudyingItem.ITEM) {   //course项
                holder.setText(R.id.tv_title, item.getInfo().getV_name());
                holder.setText(R.id.tv_content, getString(R.string.fragment_studying_title_1,
                        item.getInfo().getT_teacher(), item.getInfo().getT_name()));
                // The watched time is formatted through formatSeconds and shown beside the
                // course's total time string.
                holder.setText(R.id.tv_time, getString(R.string.fragment_studying_title_2,
                        formatSeconds(item.getInfo().getR_play_time()),
                        item.getInfo().getV_count_time()));
                ImageView imageView = holder.findViewById(R.id.iv_image);
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();
                // The cover path from the server is appended to ConstUrls.SERVER_ROOT, so it is
                // expected to be a relative path.
                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + item.getInfo().getT_cover_one())
                        .setSizeByTransformation(214, 156)
                        .transform(transformation)
                        .into(imageView);
            } else {    //section
                holder.setText(R.id.tv_title, item.getTitle());
            }

        }
    }

}
