/*
 * Builds a two-level popup picker. The left list shows channel types, and the right list shows the
 * categories of the type tapped on the left. Tapping a category stores it as the result and closes
 * the popup. Channel data comes from a static cache in ConstUrls2 when that cache is filled,
 * otherwise from the channel request, and each load is written back to that cache. setChecked
 * records the category id to pre-select, and toChecked applies it once data exists, either at once
 * or when the load finishes.
 */
package com.cyvevio.smallfish.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.ChannelCategoryItemInfo;
import com.cyvevio.smallfish.net.jsonbean.ChannelTypeInfo;
import com.cyvevio.smallfish.net.jsonbean.MemberChannelTypeInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ConstUrls2;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.PopupWindowView;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MemberAllCourseView extends PopupWindowView<ChannelCategoryItemInfo> {
    private Context mContext;
    private ListView lv_classify;
    private ListView lv_type;
    private View popupWindowView;
    private ListViewAdapter<ChannelTypeInfo> adapterClassify;
    private ListViewAdapter<ChannelCategoryItemInfo> adapterType;
    /**
     * Stays null unless a category row is tapped, so the caller can tell a real pick from a plain
     * dismissal.
     */
    private ChannelCategoryItemInfo result;
    /**
     * Id of the category to pre-select. It may arrive before or after the data load, so it is kept
     * here for toChecked to read.
     */
    private String selectedPkId;

    public MemberAllCourseView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popup_member_all_course, null);
        lv_classify = popupWindowView.findViewById(R.id.lv_classify);
        lv_type = popupWindowView.findViewById(R.id.lv_type);
        initClassifyList();
        initTypeList();

        // Both lists must be set up before loading, because the load callback fills
        // adapterClassify and clicks its rows.
        getData();
    }

    private void getData() {
        final SysUserInfo_ userInfo = new SysUserInfo_(mContext);
        // Cached channel types first, otherwise fall back to the network request
        Flowable.concat(
                Flowable.create(new FlowableOnSubscribe<MemberChannelTypeInfo>() {
                    @Override
                    public void subscribe(FlowableEmitter<MemberChannelTypeInfo> e) throws Exception {
                        if (ConstUrls2.cacheMemberChannelTypeInfo == null) {
                            // Completing with no value lets concat move on and subscribe to the
                            // network request.
                            e.onComplete();
                        } else {
                            // No onComplete follows this value, so concat never reaches the
                            // network request; firstElement takes the cached value and cancels.
                            e.onNext(ConstUrls2.cacheMemberChannelTypeInfo);
                        }
                    }
                }, BackpressureStrategy.DROP),
                RetrofitBindHelper.getInstance().doBind(CommonRestService.class).channel(userInfo.token().getOr(null))
                        .compose(ObservableHelper.startReading())
                        .compose(ObservableHelper2.checkResult())
                        .compose(ObservableHelper.toMainThread())
        )
                .firstElement()
                .subscribe(new Consumer<MemberChannelTypeInfo>() {
                    @Override
                    public void accept(MemberChannelTypeInfo channelType) throws Exception {
                        // Popups opened later in the same process reuse this value instead of
                        // asking the server again.
                        ConstUrls2.cacheMemberChannelTypeInfo = channelType;
                        adapterClassify.addItems(channelType.getChannelType());
                        // Runs here as well, so an id given to setChecked before the data arrived
                        // is still applied.
                        toChecked();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastHelper.getInstance(mContext).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }

    private void initClassifyList() {
        adapterClassify = new ListViewAdapter<ChannelTypeInfo>(R.layout.list_item_member_classify) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, ChannelTypeInfo item) {
                holder.setText(R.id.tv_title, item.getCt_name());
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
        lv_classify.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_classify.setAdapter(adapterClassify);
        lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right-hand list is replaced, not appended to, with the categories of the
                // tapped type.
                adapterType.clear();
                adapterType.addItems(adapterClassify.getItem(position).getChannelCategory());
            }
        });
        adapterClassify.notifyDataSetChanged();
    }

    private void initTypeList() {
        adapterType = new ListViewAdapter<ChannelCategoryItemInfo>(R.layout.list_item_member_type) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, ChannelCategoryItemInfo item) {
                holder.setText(R.id.tv_title, item.getCc_name());
            }
        };
        lv_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_type.setAdapter(adapterType);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is set before closing so the dismiss handler can read it.
                result = adapterType.getItem(position);
                closePopupWindow();
            }
        });
        adapterType.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return popupWindowView;
    }

    @Override
    public ChannelCategoryItemInfo getResult() {
        return result;
    }

    @Override
    public void setChecked(String pkId) {
        selectedPkId = pkId;
        // Without cached data both lists are still empty; the load callback calls toChecked later
        // instead.
        if (ConstUrls2.cacheMemberChannelTypeInfo != null) {
            toChecked();
        }
    }

    private void toChecked() {
        // Shows the first type's categories by default, so the right list is filled even when no
        // category id matches.
        lv_classify.performItemClick(null, 0, 0);
        List<ChannelTypeInfo> channelTypeInfoList = ConstUrls2.cacheMemberChannelTypeInfo.getChannelType();
        // Scans the types in order and stops at the first category whose id equals selectedPkId.
        // For example, a match in type 2 at row 4 clicks type 2, which clears and refills the
        // right list, and only then checks row 4. The click must come first, because the refill
        // would otherwise wipe the check.
        for (int classifyIndex = 0; classifyIndex < channelTypeInfoList.size(); classifyIndex++) {
            int findTypeIndex = -1;
            for (int typeIndex = 0; typeIndex < channelTypeInfoList.get(classifyIndex).getChannelCategory().size(); typeIndex++) {
                if (channelTypeInfoList.get(classifyIndex).getChannelCategory().get(typeIndex).getCc_pk_id().equals(selectedPkId)) {
                    findTypeIndex = typeIndex;
                    break;
                }
            }
            if (findTypeIndex >= 0) {
                lv_classify.performItemClick(null, classifyIndex, classifyIndex);
                lv_type.setItemChecked(findTypeIndex, true);
                break;
            }
        }
    }
}
