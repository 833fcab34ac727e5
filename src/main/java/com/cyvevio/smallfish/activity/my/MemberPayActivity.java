/*
 * Shows a bottom payment sheet for a RechargeInfo and prepares payment data for several channels
 * as soon as the views are ready. getPayInfo requests parameters for weChatPay, aliPay and
 * unionPay one after another, drops channels without usable data, and fills the shared payInfo.
 * Two flags gate the launch of PaySelectActivity: dataIsReady, set when that stream completes, and
 * payClick, set when the pay button's permission request is granted. toPay is called from both
 * places, so whichever happens last opens the selector. onActivityResult closes the sheet only for
 * certain result codes that carry status "9000".
 */
package com.cyvevio.smallfish.activity.my;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.PayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.RechargeInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.obvolia.yixuehui.payhelper.activity.PaySelectActivity;
import com.obvolia.yixuehui.payhelper.bean.AlipayInfo;
import com.obvolia.yixuehui.payhelper.bean.BappayInfo;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;
import com.obvolia.yixuehui.payhelper.bean.UnionpayInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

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
public class MemberPayActivity extends BaseActivity {

    /**
     * Required. initView and getPayInfo dereference it without a check.
     */
    @Extra
    RechargeInfo info;
    /**
     * Provides the displayed user name and the token for each payInfo request.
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

    @AfterViews
    void initView() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        tv_title.setText(info.getR_name());
        tv_name.setText(sysUserInfo.u_name().get());
        // Must be set before getPayInfo runs, because its text becomes payInfo's body.
        tv_content.setText(getString(R.string.activity_member_pay_title_1,info.getR_name()));
        tv_price.setText(getString(R.string.activity_member_pay_title_2,info.getR_moey()));

        // Starts fetching payment data right away, so it is usually ready, or at least in
        // progress, before the user presses pay.
        getPayInfo();
    }

    //点击支付宝 微信
    @Click(R.id.btn_pay)
    void onBtnPayClick(View view){
        // READ_PHONE_STATE must be granted before paying. If it is denied, payClick stays false
        // and the system permission prompt is shown again with request code 100, so this click
        // never reaches toPay.
        new RxPermissions(activity)
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            payClick = true;
                            // If the channel data is still loading, toPay does nothing now.
                            // onComplete calls it again once dataIsReady becomes true.
                            toPay();
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    100);
                        }
                    }
                });
    }

    //支付参数
    PayInfo payInfo = new PayInfo();

    /**
     * Set only in onComplete. An error ends the stream without completion, so the flag stays false
     * and toPay never launches.
     */
    boolean dataIsReady = false;
    boolean payClick = false;

    //获取支付参数
    void getPayInfo(){
        payInfo.setTotal_amount(info.getR_moey());
        payInfo.setBody(tv_content.getText().toString());
        // One map is shared by all three requests. Each map step overwrites o_pay_type before its
        // blocking call returns, so each request carries only its own channel name.
        final Map<String, String> param = new HashMap<>();
        param.put("o_buy_type", "2");
        param.put("buy_code", info.getR_pk_id()); //购买商品
        // The three names are emitted in this order. Because each map step waits with
        // blockingFirst, the requests run one at a time rather than in parallel.
        Flowable.just("weChatPay", "aliPay", "unionPay")
                .map(new Function<String, Pair<String, PayAuthInfo>>() {
                    @Override
                    public Pair<String, PayAuthInfo> apply(String s) throws Exception {
                        param.put("o_pay_type", s);
                        return new Pair<>(s, RetrofitBindHelper.getInstance()
                                .doBind(CommonRestService.class)
                                .payInfo(sysUserInfo.token().getOr(null), param)
                                .compose(ObservableHelper.<PayAuthInfo>startReading())
                                .compose(ObservableHelper2.<PayAuthInfo>checkResult())
                                .blockingFirst());
                    }
                })
                .filter(new Predicate<Pair<String, PayAuthInfo>>() {
                    @Override
                    public boolean test(Pair<String, PayAuthInfo> pair) {
                        // Keeps a channel when it has a non-empty payInfo string or a unionPayTn
                        // other than "-1". For example, an empty payInfo with tn "-1" is dropped
                        // and its payInfo field is left untouched. An empty payInfo with a null tn
                        // would throw inside the stream.
                        return !TextUtils.isEmpty(pair.second.getPayInfo())
                                || !pair.second.getUnionPayTn().equals("-1");
                    }
                })
                .compose(ObservableHelper.<Pair<String, PayAuthInfo>>toMainThread())
                .subscribe(new RestSubscriber<Pair<String, PayAuthInfo>>() {
                    @Override
                    public void onNext(Pair<String, PayAuthInfo> pair) {
                        // Dispatches on the channel name carried in the pair. Each case builds one
                        // channel bean, marks it shown with "1", and stores it on payInfo.
                        switch (pair.first) {
                            case "tyPay":
                                BappayInfo bappayInfo = new BappayInfo();
                                bappayInfo.setIs_show("1");
                                Map<String, String> maps = TypeCastingUtils
                                        .mapString2Map("{" + pair.second.getPayInfo() + "}");
                                bappayInfo.setAppKey(maps.get("APP_ID"));
                                bappayInfo.setAppSecret(maps.get("APP_SECRET"));
                                bappayInfo.setPayCode(maps.get("PAY_CODE"));
                                payInfo.setBappayInfo(bappayInfo);
                                break;
                            case "weChatPay":
                                WxpayInfo wxpayInfo = new WxpayInfo();
                                wxpayInfo.setIs_show("1");
                                // The WeChat payInfo string is parsed into a map. Its mch_id value
                                // becomes the partner id, and the other keys map to fields of the
                                // same meaning.
                                Map<String, String> map = TypeCastingUtils.mapString2Map(pair.second.getPayInfo());
                                wxpayInfo.setAppId(map.get("appid"));
                                wxpayInfo.setPartnerId(map.get("mch_id"));
                                wxpayInfo.setNonceStr(map.get("nonce_str"));
                                wxpayInfo.setPrepayId(map.get("prepay_id"));
                                wxpayInfo.setSign(map.get("sign"));
                                wxpayInfo.setTimeStamp(map.get("timestamp"));
                                payInfo.setWxpayInfo(wxpayInfo);
                                break;
                            case "aliPay":
                                AlipayInfo aliPayInfo = new AlipayInfo();
                                aliPayInfo.setIs_show("1");
                                // Alipay takes the server's payInfo string unchanged as the order
                                // info.
                                aliPayInfo.setOrder_info(pair.second.getPayInfo());
                                payInfo.setAlipay(aliPayInfo);
                                break;
                            case "unionPay":
                                UnionpayInfo unionpayInfo = new UnionpayInfo();
                                unionpayInfo.setIs_show("1");
                                unionpayInfo.setServerMode("00");
                                // UnionPay reads getUnionPayTn instead of getPayInfo, which is why
                                // the filter also accepts a tn other than "-1".
                                unionpayInfo.setTn(pair.second.getUnionPayTn());
                                payInfo.setUnionpayInfo(unionpayInfo);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error's message is shown as a toast. The stream stops here, so
                        // channels after the failing one are never requested.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Runs once after all three channels have been processed. The sheet then
                        // opens the selector at once if pay was already pressed.
                        dataIsReady = true;
                        toPay();
                    }
                });
    }

    void toPay(){
        // Both conditions are required. dataIsReady alone waits for a click, and payClick alone
        // waits for onComplete.
        if (dataIsReady && payClick) {
            Intent intent = new Intent();
            intent.setClass(activity, PaySelectActivity.class);
            intent.putExtra("PAY_INFO", payInfo);

            // REQUEST_CODE is what onActivityResult matches to recognise the selector's reply.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private static final int REQUEST_CODE = 1000;

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data){
        super.onActivityResult(RequestCode, ResultCode, data);
        if (RequestCode == REQUEST_CODE){
            String resultStatus;
            // Only these four result codes are expected to carry a "resultStatus" extra, and data
            // is read without a null check for them.
            if (ResultCode == 1001 || ResultCode == 1003
                    || ResultCode == 1006 || ResultCode == 1007) {
                resultStatus = data.getStringExtra("resultStatus");
                if (!TextUtils.isEmpty(resultStatus)) {
                    // Only status "9000" closes the sheet. Any other status or result code leaves
                    // it open, and pressing pay again relaunches the selector because both flags
                    // are already true.
                    if (resultStatus.equals("9000")) {
                        finish();
                    }
                }
            }
        }
    }

    @Click(R.id.iv_close)
    void onIvCloseClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations after super.finish removes the exit transition of the bottom
        // panel.
        overridePendingTransition(0, 0);
    }
}
