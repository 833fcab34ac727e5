/*
 * Search results screen: it takes a keyword from the launching intent, shows it in the text box,
 * and fills a list with course results page by page. pageNum and totalPage are the state shared by
 * the pull listener and the request callbacks. A pull from the top reloads from page 1, while a
 * pull from the bottom asks for the next page until the server's page count is reached. Each
 * response appends its courses to the adapter. onResume reloads every time, and that works because
 * initView, which creates the adapter, has already run during onCreate.
 */
package com.cyvevio.smallfish.activity.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {
    /**
     * Filled from the launching intent before the views are bound, so initView can copy it into
     * the search box.
     */
    @Extra
    String key_word;

    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;

    @ViewById(R.id.lv_list)
    ListView lv_list;

    @ViewById
    EditText et_text;

    @ViewById
    TextView tv_text;


    private ListViewAdapter<CourseInfo> adapter;


    /**
     * One-based number of the last page requested; bottom pulls increase it before the request is
     * sent.
     */
    int pageNum = 1;
    /**
     * -1 means the page count is still unknown, and the last-page check stays off until a response
     * sets it.
     */
    int totalPage = -1;

    @AfterViews
    void initView() {
        et_text.setText(key_word);
        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Example: with totalPage 3 and pageNum 3 only the toast shows; with pageNum
                    // 2, page 3 is requested and pageNum becomes 3 first.
                    if (totalPage > -1 && pageNum >= totalPage) {//最后一页标记
                        srl_list.setRefreshing(false);//隐藏加载数据进度
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        getList(++pageNum);
                    }
                }
            }
        });
        initList();
    }

    //请求第一页数据
    void reloadList() {
        pageNum = 1;
        // Old rows are cleared before page 1 arrives, so a reload replaces the list instead of
        // adding to it.
        adapter.clear();
        getList(pageNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the results are fetched afresh each time.
        reloadList();
    }


    /**
     * 请求指定页的搜索结果
     *
     * @param pageNumber 页码
     */
    void getList(int pageNumber) {
        // The spinner is shown for every request and hidden again in onComplete or onError.
        srl_list.setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", TypeCastingUtils.toString(pageNumber));//第几页
        // The keyword comes from the text box, not from key_word, so anything typed there is used
        // for this page and every later one.
        map.put("key_word", et_text.getText().toString());
        // The token is sent as null when none is stored in the preferences.
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .search(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())//让请求打开读取对话框
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())//让主程运行在UI线程
                .subscribe(new RestSubscriber<PagingInfo<CourseInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked for again by the next pull.
                        pageNum = pageNumber - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onNext(PagingInfo<CourseInfo> info) {
                        // The title shows the total row count across all pages, not the size of
                        // this page.
                        tv_text.setText(getString(R.string.activity_search_result_title_1, info.getTotalRow()));
                        // The page count is updated on every response, so a bottom pull stops at
                        // whatever page count the server reports last.
                        totalPage = info.getTotalPage();
                        if (info.getList().size() > 0) {//没有数据就不加
                            adapter.addItems(info.getList());

                        }
                    }


                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);//隐藏加载数据进度
                    }
                });

    }


    void initList() {


        // Built once per initView; reloadList and the request callbacks use this instance.
        adapter = new ListViewAdapter<CourseInfo>(R.layout.list_item_course) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, CourseInfo item) {
                holder.setText(R.id.tv_title, item.getT_name());
                // The second line is one formatted string built from the teacher, the video count
                // and the browse count.
                holder.setText(R.id.tv_content, getString(R.string.activity_search_title_5, item.getT_teacher(), item.getT_video_count(), item.getT_browse_number()));
                holder.setText(R.id.tv_vip, item.getT_vip_title());
                ImageView iv_image = holder.findViewById(R.id.iv_image);
                // A new rounded-corner transformation (8 dp, not oval) is built for each bound
                // row.
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(8)
                        .oval(false)
                        .build();
                // The cover path is relative and is prefixed with the server root, then resized to
                // 214 by 156 before the rounding is applied.
                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + item.getT_cover_one())
                        .setSizeByTransformation(214, 156)
                        .transform(transformation)
                        .into(iv_image);

            }
        };


        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter directly; this holds as long as the
                // list has no header views. The course's id is passed to the detail screen.
                CourseDetailActivity_.intent(activity).pk_id(adapter.getItem(position).getT_pk_id()).start();
            }
        });
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Click(R.id.iv_back)
    void onIvBackClick(View view) {
        finish();
    }

    @Click(R.id.tv_cancel)
    void onTvCancelClick(View view) {
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        // Both the back and the cancel button end up here, and the screen closes with no exit
        // animation.
        overridePendingTransition(0, 0);
    }
}
