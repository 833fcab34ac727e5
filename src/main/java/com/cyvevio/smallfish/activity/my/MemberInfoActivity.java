/*
 * Shows the signed-in user's membership and the recharge items for sale. initView sets up the
 * toolbar, the list adapter and the tap handler, then calls getInfo once. The reply fills the VIP
 * badge, avatar, name and member status, stores is_show and replaces the list contents. Items
 * reach the adapter only in that reply, after is_show is stored, so a tap always picks its payment
 * screen from the same reply that supplied the item.
 */
package com.cyvevio.smallfish.activity.my;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.MemberInfo;
import com.cyvevio.smallfish.net.jsonbean.RechargeInfo;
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
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 会员信息: the user's membership and the recharge items; an item opens its payment.
 */
@EActivity(R.layout.activity_member_info)
public class MemberInfoActivity extends BaseActivity {

    /**
     * Preference store for the token and user name. MemberInfoActivity_ assigns it before
     * super.onCreate, so it is ready when getInfo runs.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    ImageView iv_vip;
    @ViewById
    CircleImageView civ_avatar;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_vip;
    @ViewById
    ListView lv_list;

    /**
     * Created in initView; each getInfo reply clears it and adds that reply's recharge list.
     */
    ListViewAdapter<RechargeInfo> adapter;

    /**
     * "1" when the items are paid through the pay channels, otherwise the server takes the order.
     */
    String is_show;

    /**
     * Runs once the views are bound; the adapter must exist before getInfo, because the reply
     * writes straight into it.
     */
    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_member_info_title_1);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        adapter = new ListViewAdapter<RechargeInfo>(R.layout.item_member_recharge) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, RechargeInfo item) {
                // r_img_url is appended to SERVER_ROOT unchanged, so it has to be a path relative
                // to that root.
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + item.getR_img_url())
                        .into((ImageView) holder.findViewById(R.id.iv_image));
                holder.setText(R.id.tv_title, item.getR_name());
                holder.setText(R.id.tv_content, item.getR_intro());
                holder.setText(R.id.tv_price, getString(R.string.activity_member_pay_title_2, item.getR_moey()));
            }
        };
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the exact string "1" picks MemberPayActivity_; any other value, null
                // included, opens MemberPay2Activity_ with the same item.
                if ("1".equals(is_show)) {
                    MemberPayActivity_.intent(activity).info(adapter.getItem(position)).start();
                } else {
                    MemberPay2Activity_.intent(activity).info(adapter.getItem(position)).start();
                }
            }
        });

        getInfo();
    }

    /**
     * Requests the member info with the stored token, or null when none is stored. The reply
     * passes through startReading, checkResult and toMainThread before subscribing, and the
     * callbacks then update views directly.
     */
    void getInfo() {
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .memberInfo(sysUserInfo.token().getOr(null))
                .compose(ObservableHelper.<MemberInfo>startReading())
                .compose(ObservableHelper2.<MemberInfo>checkResult())
                .compose(ObservableHelper.<MemberInfo>toMainThread())
                .subscribe(new RestSubscriber<MemberInfo>() {
                    @Override
                    public void onNext(MemberInfo info) {
                        // Stored first, so taps on the items added below use this reply's value.
                        is_show = info.getIs_show();
                        PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + info.getImageVIP()).into(iv_vip);
                        PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + info.getUser_img())
                                .defaultImage(R.drawable.sf_my_avatar).into(civ_avatar);
                        tv_name.setText(sysUserInfo.u_name().get());
                        // Only user_vip equal to "1" shows the member text; any other value, null
                        // included, shows the other one.
                        tv_vip.setText("1".equals(info.getUser_vip())
                                ? R.string.activity_member_info_title_2 : R.string.activity_member_info_title_3);
                        // Clearing before adding makes a repeated getInfo replace the list instead
                        // of appending a second copy.
                        adapter.clear();
                        adapter.addItems(info.getListRechargeInfo());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message is shown and every view keeps its earlier
                        // content.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }
}
