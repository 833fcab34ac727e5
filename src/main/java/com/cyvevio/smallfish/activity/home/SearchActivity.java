/*
 * Search screen with hot labels, search history and a text search. Hot labels come from the server
 * into a RecyclerView laid out by FlowLayoutManager. History comes from the local database and is
 * used only when external-storage write permission is granted. Typed text must pass validation
 * before opening SearchResultActivity_. Each search from text or a hot label is recorded in
 * history when permission allows. onResume clears the input and reloads both lists each time the
 * screen returns.
 */
package com.cyvevio.smallfish.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.db.SearchHistoryInfoModel;
import com.cyvevio.smallfish.db.bean.SearchHistoryInfo;
import com.cyvevio.smallfish.net.jsonbean.SearchLabelInfo;
import com.cyvevio.smallfish.net.jsonbean.SearchLabelItemInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.FlowLayoutManager;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidInputsExtend;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidToastMessageDisplay;
import com.lanbedex.common.base.utils.NextInputsExtend.InputsAccessExtend;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.github.lanvetix.inputs.StaticScheme;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.RecyclerAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.simple.commonadapter.viewholders.RecyclerViewHolder;

import io.reactivex.Flowable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 搜索
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    /**
     * Supplies the token sent with the hot-label request; getOr(null) sends null when none is
     * stored.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    EditText et_text;

    @ViewById
    LinearLayout ll_history;

    @ViewById(R.id.rv_hot)
    RecyclerView rv_hot;

    @ViewById(R.id.lv_history)
    ListView lv_history;

    /**
     * Created in initHot; getHot empties and refills it on every resume.
     */
    RecyclerAdapter<SearchLabelItemInfo> adapterHot;

    /**
     * Holds one entry per distinct history keyword; rebuilt in getHistory.
     */
    ListViewAdapter<String> adapterHistory;

    /**
     * Runs during onCreate, so both adapters exist before onResume first calls getHot and
     * getHistory.
     */
    @AfterViews
    void initView() {
        initHot();
        initHistory();

        //判断所需权限开启
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.activity_search_title_6);
            builder.setPositiveButton(R.string.activity_search_title_7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);

                }
            });
            builder.setNeutralButton(R.string.dialog_exchange_title_1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the box on every resume, including on return from the results screen.
        et_text.setText("");//清除输入框文字
        getHot();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // History is read only with permission, capped at 20 distinct keywords.
            getHistory(20);
        }
    }

    //获取热门标签
    void getHot() {
        // The list and its views are cleared first so repeated resumes do not stack duplicate
        // labels.
        adapterHot.clear();
        rv_hot.removeAllViews();
        // Binds CommonRestService, requests labels with the stored token, applies the shared
        // reading, result-check and main-thread transformers, then appends the returned labels in
        // onNext.
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .searchLabel(sysUserInfo.token().getOr(null))
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<SearchLabelInfo>() {
                    @Override
                    public void onNext(SearchLabelInfo searchLabelInfo) {
                        adapterHot.addItems(searchLabelInfo.getSearchLabel());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }

    //获取历史标签
    void getHistory(int limit) {
        // Clears the list first, then groups the stored rows by keyword so each distinct keyword
        // shows once, in first-seen order; take(limit) caps the number of distinct keywords, and a
        // limit of 0 or less means no cap. Example: rows a, b, a, c with limit 2 give a and b. The
        // work is synchronous, so the list is filled when this returns.
        adapterHistory.clear();

        List<SearchHistoryInfo> searchHistoryInfoList = new SearchHistoryInfoModel(activity).queryList();
        if (searchHistoryInfoList.size() > 0) {
            ll_history.setVisibility(View.VISIBLE);
            Flowable<GroupedFlowable<String, SearchHistoryInfo>> flowables = Flowable.fromIterable(searchHistoryInfoList)
                    .groupBy(new Function<SearchHistoryInfo, String>() {
                        @Override
                        public String apply(SearchHistoryInfo searchHistoryInfo) throws Exception {
                            return searchHistoryInfo.getKey_word();
                        }
                    });
            if (limit > 0) {
                flowables = flowables.take(limit);
            }
            flowables.subscribe(new Consumer<GroupedFlowable<String, SearchHistoryInfo>>() {
                @Override
                public void accept(GroupedFlowable<String, SearchHistoryInfo> group) throws Exception {
                    adapterHistory.addItem(group.getKey());
                }
            });
        } else {
            // An empty history hides the whole history section.
            ll_history.setVisibility(View.GONE);
        }
    }


    //初始化热门标签
    void initHot() {
        adapterHot = new RecyclerAdapter<SearchLabelItemInfo>(R.layout.list_item_search_hot) {
            @Override
            protected void onBindData(RecyclerViewHolder holder, final int position, SearchLabelItemInfo model) {
                holder
                        .setText(R.id.tv_title, model.getT_title());
            }

        };
        // FlowLayoutManager arranges the label chips in the hot-label RecyclerView.
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        rv_hot.setLayoutManager(layoutManager);
        rv_hot.setAdapter(adapterHot);
        adapterHot.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A hot label is treated as a search for its title: it is recorded like typed
                // text, then the results screen opens.
                String key_word = adapterHot.getItem(position).getT_title();

                //防止未授权
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    SearchHistoryInfoModel searchHistoryInfoModel = new SearchHistoryInfoModel(activity);
                    SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
                    searchHistoryInfo.setKey_word(key_word);
                    searchHistoryInfoModel.insert(searchHistoryInfo);
                }
                SearchResultActivity_.intent(activity).key_word(key_word).start();

            }
        });
        adapterHot.notifyDataSetChanged();
    }

    //初始化历史纪录
    void initHistory() {
        adapterHistory = new ListViewAdapter<String>(R.layout.list_item_search_history) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, String keyWord) {
                holder
                        .setText(R.id.tv_title, keyWord);
            }
        };

        // Reopens a past search; history clicks are not recorded again.
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultActivity_.intent(activity).key_word(adapterHistory.getItem(position)).start();
            }
        });
        lv_history.setAdapter(adapterHistory);
        adapterHistory.notifyDataSetChanged();
    }

    @Click(R.id.tv_search)
    void onTvSearchClick(View v) {
        // toSearch runs only when validate() passes; doValidate below defines the rule.
        if (validate()) {
            toSearch();
        }
    }

    @Override
    public boolean doValidate() {
        InputsAccessExtend access = new InputsAccessExtend(activity);
        AndroidToastMessageDisplay md = new AndroidToastMessageDisplay();

        AndroidInputsExtend inputs = new AndroidInputsExtend();
        inputs.setMessageDisplay(md);

        inputs.add(access.findEditText(R.id.et_text), StaticScheme.Required().msg(getString(R.string.activity_search_error_1)));
        return inputs.test();
    }

    void toSearch() {
        // The text is used as typed, with no trimming, both for the history row and for the
        // results screen.
        String key_word = et_text.getText().toString();

        //防止未授权
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SearchHistoryInfoModel searchHistoryInfoModel = new SearchHistoryInfoModel(activity);
            SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
            searchHistoryInfo.setKey_word(key_word);
            searchHistoryInfoModel.insert(searchHistoryInfo);
        }

        SearchResultActivity_.intent(activity).key_word(key_word).start();
    }

    @Click(R.id.iv_back)
    void onIvBackClick(View v) {
        // Closes the screen and returns to the previous one.
        finish();
    }

}
