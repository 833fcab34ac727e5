/*
 * Shows the user's paged study records grouped under day headers and lets them check and delete
 * records. getList fetches a page from the REST service, and setData appends it, adding a header
 * whenever the creation day changes and tagging each header and its records with the shared
 * timeFlag. The click listener, setSectionAll and getSelectAll use that tag to keep header checks,
 * record checks and the cb_all box in agreement. Pulling down reloads from page one, and pulling
 * up asks for the next page until totalPage is reached. Delete joins the checked records' keys
 * into one comma-separated string, sends it, and reloads the list on success.
 */
package com.cyvevio.smallfish.activity.studying;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.start.ColoredAlertDialog;
import com.cyvevio.smallfish.fragment.home.MyStudyingItem;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.reactivestreams.Publisher;

@EActivity(R.layout.activity_studying_edit)
public class StudyingEditActivity extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.srl_list)
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;
    @ViewById(R.id.toolbar_title)
    TextView toolbar_title;
    @ViewById
    CheckBox cb_all;
    @Pref
    SysUserInfo_ sysUserInfo;
    /**
     * pageNum is the last page requested; totalPage stays -1 until the first response sets it, so
     * a bottom pull can fetch before any page count is known.
     */
    int pageNum = 1;
    int totalPage = -1;

    private PinnedSectionAdapter adapter;
    /**
     * Group tag written by getTitle (1 same day, 2 one day back, 3 older) and copied onto each
     * header and record in setData; it carries over between pages, and reloadList does not reset
     * it.
     */
    int timeFlag = 0;

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.fragment_studying_title);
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
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Example: with totalPage 3 and pageNum 3, a pull up stops the spinner and
                    // shows the last-page toast instead of asking for page 4; while totalPage is
                    // still -1 it always fetches.
                    if (totalPage > -1 && pageNum >=totalPage) {
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        // Pre-increment so pageNum already names the requested page, which onError
                        // rolls back if the request fails.
                        getList(++pageNum);
                    }
                }

            }
        });
        initList();
    }

    /**
     * Starts over from page one, emptying the adapter and all checks first so that old check
     * positions do not land on the new rows; runs on every resume and after a successful delete.
     */
    void reloadList() {
        pageNum = 1;
        adapter.clear();
        cb_all.setChecked(false);
        lv_list.clearChoices();
        getList(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also serves as the first load, since initView only builds the
        // empty list.
        reloadList();
    }

    /**
     * Requests one page using the stored token (null when none is stored); all checks are cleared
     * first because the appended rows would not be covered by the current select-all state.
     */
    void getList(int pageNumber) {
        setSelectAll(false);
        srl_list.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", TypeCastingUtils.toString(pageNumber));
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class).pageRecordVideo(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread()).subscribe(new RestSubscriber<PagingInfo<StudyingCourseInfo>>() {
            @Override
            public void onError(Throwable e) {
                // The failed page is asked for again by the next pull.
                pageNum = pageNumber - 1;
                srl_list.setRefreshing(false);
                ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
            }

            @Override
            public void onNext(PagingInfo<StudyingCourseInfo> info) {
                // Every response updates totalPage; an empty page adds no rows, and the spinner is
                // stopped in onComplete.
                totalPage = info.getTotalPage();
                if (info.getList().size() > 0) {
                    setData(info.getList());
                }
            }

            @Override
            public void onComplete() {
                srl_list.setRefreshing(false);
            }
        });
    }

    /**
     * Wraps each record as an ITEM row and appends it, first adding a SECTION header when the
     * adapter is empty or the record's creation day differs from the last row's. Example: records
     * from today, today and two days ago become header(1), item, item, header(3), item.
     */
    void setData(List<StudyingCourseInfo> list) {
        Flowable.fromIterable(list).map(new Function<StudyingCourseInfo, MyStudyingItem>() {
            @Override
            public MyStudyingItem apply(StudyingCourseInfo studyingCourseInfo) throws Exception {
                return MyStudyingItem.builder()
                        .title("").type(MyStudyingItem.ITEM).info(studyingCourseInfo).build();
            }
        }).subscribe(new Consumer<MyStudyingItem>() {
            @Override
            public void accept(MyStudyingItem myStudyingItem) throws Exception {
                if (adapter.getCount() > 0) {
                    // The last row is an item at this point, because each call of accept ends by
                    // appending its record after any header it added.
                    if (DateUtils.daysBetween(adapter.getItem(adapter.getCount() - 1).getInfo().getR_create_time(), myStudyingItem.getInfo().getR_create_time()) != 0) {
                        // timeFlag still holds the previous header's tag here, so once it reaches
                        // 3 no more headers are added and getTitle is not called again; later days
                        // then fall under the older-records section.
                        if (timeFlag < 3)
                            adapter.addItem(MyStudyingItem.builder()
                                    .title(getTitle(myStudyingItem)).type(MyStudyingItem.SECTION).timeFlag(timeFlag).build());
                    }
                } else {
                    adapter.addItem(MyStudyingItem.builder()
                            .title(getTitle(myStudyingItem)).type(MyStudyingItem.SECTION).timeFlag(timeFlag).build());
                }
                // Set after any header so the record carries the same tag as the header just
                // added, or the previous header's tag when none was added.
                myStudyingItem.setTimeFlag(timeFlag);
                adapter.addItem(myStudyingItem);
            }
        });
    }

    /**
     * Picks the header text by comparing the record's creation time with now, and sets timeFlag as
     * a side effect, which setData then stores on the header and its records.
     */
    String getTitle(MyStudyingItem item) {
        Date date = new Date();
        if (DateUtils.isSameDay(date, item.getInfo().getR_create_time())) {
            timeFlag = 1;
            return "今日";
        } else if (DateUtils.daysBetween(item.getInfo().getR_create_time(), date) == 1) {
            timeFlag = 2;
            return "昨日";
        } else {
            timeFlag = 3;
            return "更早";
        }
    }

    /**
     * Builds the two-layout adapter and a multiple-choice list. Tapping a header copies its new
     * check state to every other row with the same timeFlag; tapping a record recomputes its
     * header's check; both paths then refresh cb_all.
     */
    void initList() {
        adapter = new PinnedSectionAdapter(R.layout.list_item_studing_title, R.layout.list_item_studing_course);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (adapter.getItem(position).getType() == MyStudyingItem.SECTION) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Skipping the tapped position leaves the state the list view has just
                        // toggled, and matching on timeFlag reaches both the records and the
                        // header of that group.
                        if (adapter.getItem(position).getTimeFlag() == adapter.getItem(i).getTimeFlag() && i != position) {
                            lv_list.setItemChecked(i, lv_list.isItemChecked(position));
                        }
                    }
                } else {
                    setSectionAll(adapter.getItem(position).getTimeFlag());
                }
                getSelectAll();
            }
        });
        // Multiple choice makes the list view itself track and toggle the check of each row.
        lv_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the group's header only when every record in that group is checked, and does nothing
     * if no header carries that tag. Example: group 2 with two records, one checked, leaves its
     * header unchecked.
     */
    void setSectionAll(int section) {
        int index = -1;
        boolean selectAll = true;
        for (int i = 0; i < adapter.getCount(); i++) {
            MyStudyingItem item = adapter.getItem(i);
            if (item.getTimeFlag() == section && item.getType() == MyStudyingItem.SECTION) {
                index = i;
            } else if (item.getTimeFlag() == section && item.getType() == MyStudyingItem.ITEM) {
                selectAll = selectAll & lv_list.isItemChecked(i);
            }
        }
        if (index > -1)
            lv_list.setItemChecked(index, selectAll);
    }

    /**
     * cb_all is checked only when every record row is checked; header rows are skipped, and a list
     * with no records leaves it checked.
     */
    void getSelectAll() {
        boolean selectAll = true;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getType() == MyStudyingItem.ITEM) {
                selectAll = selectAll & lv_list.isItemChecked(i);
            }
        }
        cb_all.setChecked(selectAll);
    }

    @Click(R.id.cb_all)
    void onCbAllClick(View view) {
        // Clicking the box applies its new state to every row, headers included.
        setSelectAll(cb_all.isChecked());
    }

    /**
     * Flowable.range with no scheduler emits on the calling thread, so every row is set before
     * this returns; an empty adapter gives no emissions.
     */
    void setSelectAll(final boolean selected) {
        Flowable.range(0, adapter.getCount())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) throws Exception {
                        lv_list.setItemChecked(index, selected);
                    }
                });

    }

    @Click(R.id.tv_delete)
    void onTvDeleteClick(View view) {
        // Captured before the dialog opens, so confirming deletes the rows that were checked when
        // delete was tapped.
        final long[] ids = lv_list.getCheckedItemIds();
        if (ids.length > 0) {
            ColoredAlertDialog dialog = new ColoredAlertDialog(activity);
            dialog.setTitle(R.string.fragment_studying_title);
            dialog.setMessage(getString(R.string.activity_studying_edit_title_2));
            dialog.setCancelable(false);
            dialog.setNegativeButton(getString(R.string.dialog_exchange_title_1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.activity_studying_edit_title_3), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected(ids);
                }
            });
            dialog.show();
        } else {
            ToastHelper.getInstance(activity).showToast(R.string.activity_studying_edit_error_1);
        }
    }

    /**
     * Treats each checked id as an adapter position, keeps only record rows, and scan builds the
     * comma-joined key string, e.g. keys a and b give "a" then "a,b"; lastElement passes on the
     * final string. The work runs on the computation scheduler and doDelete is called on the main
     * thread.
     */
    void deleteSelected(final long[] ids) {
        Flowable.range(0, ids.length).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer index) throws Exception {
                return (int) ids[index];
            }
        }).flatMap(new Function<Integer, Publisher<MyStudyingItem>>() {
            @Override
            public Publisher<MyStudyingItem> apply(Integer pos) throws Exception {
                return Flowable.just(adapter.getItem(pos));
            }
        }).filter(new Predicate<MyStudyingItem>() {
            @Override
            public boolean test(MyStudyingItem myStudyingItem) throws Exception {
                return myStudyingItem.getType() == MyStudyingItem.ITEM;
            }
        }).scan("", new BiFunction<String, MyStudyingItem, String>() {
            @Override
            public String apply(String id, MyStudyingItem myStudyingItem) throws Exception {
                return TextUtils.isEmpty(id) ?
                        myStudyingItem.getInfo().getR_pk_id() : id + "," + myStudyingItem.getInfo().getR_pk_id();
            }
        }).lastElement().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String ids) throws Exception {
                        doDelete(ids);
                    }
                });
    }

    /**
     * Sends the joined keys as r_pk_id; the list reloads only on completion, while an error shows
     * its message and leaves the current rows and checks in place.
     */
    void doDelete(String ids) {
        Map<String, String> map = new HashMap<>();
        map.put("r_pk_id", ids);
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class).delRecordVideo(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread()).subscribe(new RestSubscriber<UnifiedResultInfo>() {
            @Override
            public void onError(Throwable e) {
                ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
            }

            @Override
            public void onNext(UnifiedResultInfo info) {
            }

            @Override
            public void onComplete() {
                reloadList();
            }
        });
    }

    /**
     * Serves two row types keyed by the item's type, reports SECTION rows as pinned to the
     * pinned-section list, and declares stable ids so checked ids can be read from the list view.
     */
    class PinnedSectionAdapter extends ListViewAdapter<MyStudyingItem> implements PinnedSectionListView.PinnedSectionListAdapter {
        private int mTitleLayoutId;
        private int mItemLayoutId;

        public PinnedSectionAdapter(int titleLayoutId, int itemLayoutId) {
            // The base adapter gets the item layout as its default; getItemLayout picks the layout
            // per view type.
            super(itemLayoutId);
            mTitleLayoutId = titleLayoutId;
            mItemLayoutId = itemLayoutId;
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
            // One type for records (ITEM) and one for headers (SECTION).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataSet.get(position).getType();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return (viewType == MyStudyingItem.SECTION);
        }

        @Override
        public boolean hasStableIds() {
            // ListView.getCheckedItemIds returns an empty array unless the adapter has stable ids,
            // so the delete path depends on this.
            return true;
        }

        @Override
        protected void onBindData(GodViewHolder holder, int position, MyStudyingItem item) {
            // The check icon is shown on both header and record rows.
            holder.setVisibility(R.id.iv_check, View.VISIBLE);
            if (item.getType() == MyStudyingItem.ITEM) {
                holder.setText(R.id.tv_title, item.getInfo().getV_name());
                holder.setText(R.id.tv_content, getString(R.string.fragment_studying_title_1
                        , item.getInfo().getT_teacher(), item.getInfo().getT_name()));
                holder.setText(R.id.tv_time, getString(R.string.fragment_studying_title_2
                        , item.getInfo().getR_play_time(), item.getInfo().getV_count_time()));
                ImageView image = ((ImageView) holder.findViewById(R.id.iv_image));
                // Covers are loaded from the server root plus the record's cover path, sized 214
                // by 156 and drawn with 8dp rounded corners.
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8f)
                        .oval(false)
                        .build();
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + item.getInfo().getT_cover_one())
                        .setSizeByTransformation(214, 156)
                        .transform(transformation)
                        .into(image);
            } else {
                holder.setText(R.id.tv_title, item.getTitle());
            }
        }
    }
}
