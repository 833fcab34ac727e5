/*
 * Shows the signed-in user's favorite courses as a paged list, with pull-down to reload and
 * pull-up to load more. An edit mode allows several rows to be selected and deleted. Every resume
 * calls reloadList, which resets paging and calls getList; getList appends each returned page to
 * the adapter and records the page count. The edit menu item toggles isDelete, which controls the
 * row check icons, item-click behavior and the menu title. The delete button reads the checked
 * item ids, asks for confirmation, joins the matching favorite ids with commas in deleteSelected,
 * sends them in doDelete and reloads when the request completes.
 */
package com.cyvevio.smallfish.activity.my;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.start.ColoredAlertDialog;
import com.cyvevio.smallfish.net.jsonbean.MyFavoriteInfo;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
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
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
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
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.reactivestreams.Publisher;

/**
 * The layout and menu named here are inflated for this screen. Each view field is filled by id
 * before initView runs.
 */
@EActivity(R.layout.activity_my_favorite)
@OptionsMenu(R.menu.menu_studying)
public class MyFavoriteActivity extends BaseActivity {

    /**
     * Created in initList during view setup. That happens inside onCreate, so the adapter exists
     * before the first onResume calls reloadList.
     */
    private ListViewAdapter<MyFavoriteInfo> adapter;
    /**
     * Supplies the token for both requests. getOr(null) sends null when no token is stored.
     */
    @Pref
    SysUserInfo_ sysUserInfo;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;

    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;
    @ViewById(R.id.ll_delete)
    LinearLayout ll_delete;
    @ViewById
    CheckBox cb_all;

    /**
     * pageNum is the last page requested that did not fail, starting at 1. totalPage stays -1 until
     * the first response arrives, which means the page count is still unknown.
     */
    int pageNum = 1;
    int totalPage = -1;

    /**
     * Edit-mode flag. onBindData uses it to show row check icons, item clicks use it to choose
     * between opening a course and updating select-all, and onPrepareOptionsMenu uses it to pick
     * the menu title.
     */
    boolean isDelete = false;

    @AfterViews
    void initView() {
        // The title is left empty so that only toolbar_title shows the screen name.
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_my_favorite_title);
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
                // TOP restarts from page 1. BOTTOM loads the next page unless the page count is
                // known and already reached.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Example: with totalPage 3 and pageNum 3, the spinner stops and the last-page
                    // toast shows. With pageNum 2, getList(3) runs. While totalPage is still -1,
                    // loading always goes ahead.
                    if (totalPage > -1 && pageNum >= totalPage) {
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        getList(++pageNum);
                    }
                }
            }
        });

        initList();
    }

    /**
     * totalPage keeps its old value until the page-1 response replaces it.
     */
    void reloadList() {
        pageNum = 1;
        // Selections are cleared together with the rows so that no checked position points at a
        // row that is gone.
        adapter.clear();
        cb_all.setChecked(false);
        lv_list.clearChoices();

        getList(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt from page 1 on every resume, including the first start.
        reloadList();
    }

    void getList(int pageNumber) {
        // The spinner is hidden in onComplete or onError.
        srl_list.setRefreshing(true);

        Map<String, String> params = new HashMap<>();
        // The page number is sent as a string form parameter named pageNumber.
        params.put("pageNumber", TypeCastingUtils.toString(pageNumber));
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .pageCollect(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PagingInfo<MyFavoriteInfo>>() {

                    @Override
                    public void onNext(PagingInfo<MyFavoriteInfo> result) {
                        // Updated from every response, so a change in the page count between pages
                        // is picked up.
                        totalPage = result.getTotalPage();

                        // An empty page adds nothing but still updates totalPage.
                        if (result.getList().size() > 0) {
                            adapter.addItems(result.getList());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The failed page is asked for again by the next pull.
                        pageNum = pageNumber - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) throwable).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }
                });
    }

    void initList() {
        // Binds each row to one favorite: the check icon, a rounded cover image, the title,
        // teacher and video count, and the price.
        adapter = new ListViewAdapter<MyFavoriteInfo>(R.layout.list_item_my_favorite) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, MyFavoriteInfo info) {

                // The check icon follows edit mode. onMenuEditClick calls notifyDataSetChanged so
                // visible rows rebind when the mode flips.
                holder.setVisibility(R.id.iv_check, isDelete ? View.VISIBLE : View.GONE);

                ImageView iv_image = holder.findViewById(R.id.iv_image);
                // A rounded-corner transformation with an 8dp radius and no oval crop, built again
                // for every bind.
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();
                // The cover path from the item is appended to the server root to form the URL. The
                // image is sized 214 by 156 before the transformation is applied.
                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + info.getT_cover_one())
                        .setSizeByTransformation(214, 156)
                        .transform(transformation)
                        .into(iv_image);

                holder.setText(R.id.tv_title, info.getT_name());
                String name = getString(R.string.activity_my_favorite_title_1, info.getT_teacher(), info.getT_video_count());
                holder.setText(R.id.tv_name, name);
                String pay = getString(R.string.activity_my_course_title_4, info.getT_selling_price());
                holder.setText(R.id.tv_pay, pay);
            }

            // ListView.getCheckedItemIds returns ids only when the adapter reports stable ids.
            // onTvDeleteClick depends on this to find the selected rows.
            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
        // In multiple-choice mode, ListView toggles the row's checked state before calling this
        // listener. In edit mode, getSelectAll therefore sees the new state.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isDelete) {
                    // Outside edit mode, the click opens the course detail for the row's course
                    // id.
                    CourseDetailActivity_.intent(activity).pk_id(adapter.getItem(position).getT_pk_id()).start();
                } else {
                    getSelectAll();
                }
            }
        });
        // Multiple choice stays on in both modes. onMenuEditClick and reloadList clear any checks
        // left over.
        lv_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ticks cb_all only when every row is checked. Example: with 3 rows and rows 0 and 2 checked,
     * isAll ends false. With no rows, the loop never runs and isAll stays true.
     */
    void getSelectAll() {
        boolean isAll = true;
        for (int i = 0; i < adapter.getCount(); i++) {
            isAll &= lv_list.isItemChecked(i);
        }
        cb_all.setChecked(isAll);
    }

    @Click(R.id.cb_all)
    void onCbAllClick(View v) {
        // By the time the click arrives the box has already toggled, so isChecked gives the new
        // state to apply to all rows.
        setSelectAll(cb_all.isChecked());
    }

    void setSelectAll(final boolean selected) {
        // range(0, n) emits 0 to n-1 on the calling thread, because no scheduler is set. With 0
        // rows it emits nothing.
        Flowable.range(0, adapter.getCount())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) throws Exception {
                        lv_list.setItemChecked(index, selected);
                    }
                });
    }

    @OptionsItem(R.id.sf_edit)
    void onMenuEditClick() {
        // Each toggle clears all selections, shows or hides the delete bar, rebinds rows for the
        // check icons and refreshes the menu so its title changes.
        isDelete = !isDelete;
        ll_delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        cb_all.setChecked(false);
        lv_list.clearChoices();
        adapter.notifyDataSetChanged();
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isDelete) {
            // Assumes the edit item is the first item in the menu.
            menu.getItem(0).setTitle(R.string.menu_title_do);
        } else {
            menu.getItem(0).setTitle(R.string.menu_title_edit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Click(R.id.tv_delete)
    void onTvDeleteClick(View v) {
        // These are adapter ids of the checked rows, which are only available because hasStableIds
        // returns true. The array is captured for the confirm button.
        final long[] ids = lv_list.getCheckedItemIds();
        // With nothing checked, no dialog opens and an error toast shows instead.
        if (ids.length > 0) {

            ColoredAlertDialog dialog = new ColoredAlertDialog(activity);
            dialog.setTitle(R.string.activity_my_favorite_title);
            dialog.setMessage(getString(R.string.activity_studying_edit_title_2));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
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

    void deleteSelected(final long[] ids) {
        // Treats each checked id as an adapter position, reads that item and collects its favorite
        // id.
        Flowable.range(0, ids.length)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer index) throws Exception {
                        return (int) ids[index];
                    }
                })
                .flatMap(new Function<Integer, Publisher<MyFavoriteInfo>>() {
                    @Override
                    public Publisher<MyFavoriteInfo> apply(Integer index) throws Exception {
                        return Flowable.just(adapter.getItem(index));
                    }
                })
                .scan("", new BiFunction<String, MyFavoriteInfo, String>() {
                    @Override
                    public String apply(String all, MyFavoriteInfo value) throws Exception {
                        return TextUtils.isEmpty(all) ? value.getC_pk_id() : (all + "," + value.getC_pk_id());
                    }
                })
                .lastElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String pk_ids) throws Exception {
                        doDelete(pk_ids);
                    }
                });
    }

    void doDelete(String pk_ids) {
        Map<String, String> params = new HashMap<>();
        // All selected favorites are sent in one request as a comma-separated c_pk_id value.
        params.put("c_pk_id", pk_ids);
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .delCollect(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {

                    @Override
                    public void onNext(UnifiedResultInfo result) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) throwable).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // After a successful delete the list reloads from page 1 and clears
                        // selections. isDelete is left as it was, so edit mode stays on.
                        reloadList();
                    }
                });
    }
}
