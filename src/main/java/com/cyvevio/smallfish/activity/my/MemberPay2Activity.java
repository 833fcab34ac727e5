/*
 * Shows a bottom-anchored payment sheet for the RechargeInfo passed in, filling the title, the
 * stored user name and the price. Pressing pay sends one payInfo2 request and, on success, shows a
 * toast and closes the sheet. Whether the item's r_pk_id equals "2" decides three things: the
 * content and button text in initView, the pay_type sent in onBtnPayClick, and the toast shown in
 * onNext. Both info and sysUserInfo must be set before initView runs.
 */
package com.cyvevio.smallfish.activity.my;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.PayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.RechargeInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 支付
 */
@EActivity(R.layout.activity_member_pay)
public class MemberPay2Activity extends BaseActivity {

    /**
     * Read from the "info" intent extra. Every method dereferences it without a null check, so the
     * sheet cannot work without that extra.
     */
    @Extra
    RechargeInfo info;
    /**
     * Supplies the user name shown in tv_name and the token sent with the pay request.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_content;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_price;
    @ViewById
    Button btn_pay;

    @AfterViews
    void initView() {
        // The window spans the full width, takes the height of its content and sits at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        tv_title.setText(info.getR_name());
        tv_name.setText(sysUserInfo.u_name().get());
        // The amount comes from getR_moey and is inserted into a formatted string resource, not
        // shown raw.
        tv_price.setText(getString(R.string.activity_member_pay_title_2, info.getR_moey()));
        // The item with id "2" gets the pay2 content and button strings, and any other id gets the
        // shared MemberPay strings. Because equals is called on getR_pk_id, a null id throws here.
        if (info.getR_pk_id().equals("2")) {
            tv_content.setText(getString(R.string.activity_member_pay2_title_1, info.getR_name()));
            btn_pay.setText(R.string.activity_member_pay2_title_2);
        } else {
            tv_content.setText(getString(R.string.activity_member_pay_title_1, info.getR_name()));
            btn_pay.setText(R.string.activity_member_pay2_title_4);
        }
    }

    @Click(R.id.btn_pay)
    void onBtnPayClick(View view) {
        Map<String, String> map = new HashMap<>();
        // Maps the item to the request's pay_type. Id "2" sends "1", and any other id, such as
        // "5", sends "2".
        map.put("pay_type", info.getR_pk_id().equals("2") ? "1" : "2");
        // The token falls back to null when none is stored. The pipeline starts reading, checks
        // the result, then switches to the main thread so onNext can show a toast and finish.
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .payInfo2(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PayAuthInfo>() {
                    @Override
                    public void onNext(PayAuthInfo payAuthInfo) {
                        // Repeats the id "2" test from initView so the toast matches the text the
                        // sheet showed.
                        if (info.getR_pk_id().equals("2")) {
                            ToastHelper.getInstance(activity).showToast(R.string.activity_member_pay2_title_3);
                        } else {
                            ToastHelper.getInstance(activity).showToast(R.string.activity_member_info_title_8);
                        }
                        // The sheet closes only after a successful response. Failures go to
                        // RestSubscriber's own onError, which is not overridden here.
                        finish();
                    }
                });
    }

    @Click(R.id.iv_close)
    void onIvCloseClick(View view) {
        // Closing skips the request entirely, and the finish override below still drops the exit
        // animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations after super.finish removes the exit transition, so the
        // bottom panel disappears at once.
        overridePendingTransition(0, 0);
    }
}
