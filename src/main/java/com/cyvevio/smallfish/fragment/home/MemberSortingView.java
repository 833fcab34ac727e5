/*
 * Popup picker listing four fixed sort orders from OrderTypeInfo. Tapping one stores it as the
 * result and closes the popup. setChecked marks the row whose pk_id matches the given id, and the
 * list allows only a single checked row.
 */
package com.cyvevio.smallfish.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.OrderTypeInfo;
import com.cyvevio.smallfish.view.PopupWindowView;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

public class MemberSortingView extends PopupWindowView<OrderTypeInfo> {
    private Context mContext;
    private ListView lv_sorting;
    private View popupWindowView;
    private ListViewAdapter<OrderTypeInfo> adapterSorting;
    /**
     * Null until a row is tapped, so closing the popup any other way reports no choice.
     */
    private OrderTypeInfo result;

    public MemberSortingView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popup_member_sorting, null);
        lv_sorting = popupWindowView.findViewById(R.id.lv_sorting);
        initList();

        // The rows are added after initList, because initList is what creates adapterSorting.
        adapterSorting.addItem(OrderTypeInfo.PRICE_LOW2HIGH);
        adapterSorting.addItem(OrderTypeInfo.PRICE_HIGH2LOW);
        adapterSorting.addItem(OrderTypeInfo.HEAT);
        adapterSorting.addItem(OrderTypeInfo.SCORE);
    }

    void initList() {
        adapterSorting = new ListViewAdapter<OrderTypeInfo>(R.layout.list_item_member_sorting) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, OrderTypeInfo item) {
                holder.setText(R.id.tv_title, item.getName());
            }
        };
        lv_sorting.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_sorting.setAdapter(adapterSorting);
        lv_sorting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is stored before closing so the dismiss handler can read it.
                result = adapterSorting.getItem(position);
                closePopupWindow();
            }
        });
        adapterSorting.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return popupWindowView;
    }

    @Override
    public OrderTypeInfo getResult() {
        return result;
    }

    @Override
    public void setChecked(String pkId) {
        // Checks each matching row. In single-choice mode a later match replaces an earlier one,
        // and no match leaves nothing checked.
        for (int i = 0; i < adapterSorting.getCount(); i++) {
            if (adapterSorting.getItem(i).getPk_id().equals(pkId)) {
                lv_sorting.setItemChecked(i, true);
            }
        }
    }
}
