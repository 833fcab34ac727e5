/*
 * Shows one course's cover, name and price with the user's name, lists the payment methods, and
 * passes the chosen one to a payment screen. After views are bound, initView sets up the toolbar;
 * initData fills the header and calls initList, which creates the adapter. Three fixed methods are
 * then added, and the UnionPay SDK is asked for a device wallet entry that is appended later on
 * the UI thread. The pay button needs a checked row and READ_PHONE_STATE; getPayInfo then posts
 * the order, turns the reply into a PayInfo for that method and starts PaySelectNoScreenActivity
 * for a result, which onActivityResult checks before closing.
 */
package com.cyvevio.smallfish.activity.course;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.PayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.TeleplayInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.CLog;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.obvolia.yixuehui.payhelper.activity.PaySelectNoScreenActivity;
import com.obvolia.yixuehui.payhelper.bean.AlipayInfo;
import com.obvolia.yixuehui.payhelper.bean.BappayInfo;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;
import com.obvolia.yixuehui.payhelper.bean.UnionpayInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;
import com.squareup.picasso.Transformation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_course_pay)
public class CoursePayActivity extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById(R.id.iv_image)
    ImageView iv_image;
    @ViewById(R.id.clv_pay)
    ListView clv_pay;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_price;
    @ViewById
    TextView tv_all_price;
    /**
     * initData calls its getters directly, so this extra must be present before the views are
     * bound.
     */
    @Extra
    TeleplayInfo teleplayInfo;
    /**
     * Provides the user name shown in the header and the token sent with the pay request.
     */
    @Pref
    SysUserInfo_ sysUserInfo;


    /**
     * Null until initList runs; row positions in it match the ListView's checked position.
     */
    ListViewAdapter<PayTypeItem> adapterPay;

    @AfterViews
    void initView() {
        //初始化Toolbar
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_course_pay_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        // Must come before the addItem calls, because adapterPay is only created inside initList,
        // which initData calls last.
        initData();

        // These rows take positions 0 to 2; any wallet row from the SDK callback is appended after
        // them.
        adapterPay.addItem(PayTypeItem.WEPAY);
        adapterPay.addItem(PayTypeItem.ALIPAY);
        adapterPay.addItem(PayTypeItem.UNIONPAY);

        // runOnUiThread keeps the adapter changes on the UI thread whichever thread delivers this
        // result; only the builder is filled in the callback itself.
        UPPayAssistEx.getSEPayInfo(activity, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String type, final String tag, int code, Bundle bundle) {
                // The wallet entry is typed as UnionPay and keeps its tag, which getPayInfo later
                // sends as the seType; its title is the type string from the SDK.
                final PayTypeItem.PayTypeItemBuilder builder = PayTypeItem.builder();
                builder.title(type);
                builder.type(PayTypeItem.TYPE_UNIONPAY);
                builder.subLogo(R.drawable.yxh_unionpay1);
                builder.tag(tag);
                // A tag not listed below sets no logo on the builder.
                switch (tag){
                    case "04"://华为pay
                        builder.logo(R.drawable.yxh_huaweipay);
                        break;
                    case "27"://魅族pay
                        builder.logo(R.drawable.yxh_meizupay);
                        break;
                    case "33"://Vivo pay
                        builder.logo(R.drawable.yxh_vivopay);
                        break;
                    case "29"://OPPO pay
                        builder.logo(R.drawable.yxh_oppopay);
                        break;
                    case "25"://小米 pay
                        builder.logo(R.drawable.yxh_mipay);
                        break;
                    case "02"://三星 pay
                        builder.logo(R.drawable.yxh_samsungpay);
                        break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterPay.addItem(builder.build());
                        adapterPay.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(String type, String tag, String code, String description) {
                // Errors are only logged, so the list keeps just the three fixed methods.
                CLog.d("getSEPayInfo", code + ":" + description);
            }
        });
    }

    void initData() {
        tv_name.setText(sysUserInfo.u_name().get());
        tv_title.setText(teleplayInfo.getT_name());
        // The single course price is shown both as the item price and as the total.
        tv_price.setText(teleplayInfo.getT_selling_price());
        tv_all_price.setText(teleplayInfo.getT_selling_price());

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        // The cover path is appended to SERVER_ROOT, and the image is fitted to 214 by 156 with 8
        // dp rounded corners.
        PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + teleplayInfo.getT_cover_one())
                .setSizeByTransformation(214, 156)
                .transform(transformation)
                .into(iv_image);

        initList();
    }


    void initList() {
        adapterPay = new ListViewAdapter<PayTypeItem>(R.layout.list_item_course_pay) {
            @Override
            protected void onBindData(final GodViewHolder holder, final int position, final PayTypeItem item) {
                //在这里绑定数据
                holder.setImageResource(R.id.iv_logo, item.getLogo());
                holder.setText(R.id.tv_title, item.getTitle());
                // A subLogo of 0 means no second icon and hides that view; any other resource id
                // shows it.
                if (item.getSubLogo()==0)
                    holder.setVisibility(R.id.iv_logo_sub, View.GONE);
                else{
                    holder.setVisibility(R.id.iv_logo_sub, View.VISIBLE);
                    holder.setImageResource(R.id.iv_logo_sub, item.getSubLogo());
                }
            }
        };

        // Single choice makes getCheckedItemPosition return the one selected row, or a negative
        // value while nothing is selected.
        clv_pay.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        clv_pay.setAdapter(adapterPay);
        adapterPay.notifyDataSetChanged();
    }

    @Click(R.id.btn_pay)
    void onBtnPayClick(View v) {
        // Nothing selected yet: show a hint and send no request.
        if (clv_pay.getCheckedItemPosition() < 0) {
            ToastHelper.getInstance(activity).showToast(R.string.activity_course_pay_error_1);
            return;
        }
        // The permission is requested on each click; when it is granted, the row checked at that
        // moment is used, otherwise ActivityCompat asks again with request code 100.
        final RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            PayTypeItem payTypeItem = adapterPay.getItem(clv_pay.getCheckedItemPosition());
                            getPayInfo(payTypeItem);
                        }else
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                    }
                });
    }

    void getPayInfo(final PayTypeItem item) {
        // buy_code carries the course id and o_buy_type is fixed at "1"; a type not matched by the
        // switch leaves o_pay_type out of the request.
        Map<String, String> map = new HashMap<>();
        map.put("buy_code", teleplayInfo.getT_pk_id());
        map.put("o_buy_type", "1");
        switch (item.getType()) {
            case PayTypeItem.TYPE_BESTPAY:
                map.put("o_pay_type", "tyPay");
                break;
            case PayTypeItem.TYPE_WEPAY:
                map.put("o_pay_type", "weChatPay");
                break;
            case PayTypeItem.TYPE_ALIPAY:
                map.put("o_pay_type", "aliPay");
                break;
            case PayTypeItem.TYPE_UNIONPAY:
                map.put("o_pay_type", "unionPay");
                break;
        }
        // The token falls back to null when it is not stored; the result is moved to the main
        // thread so onNext can show toasts and start the payment screen.
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .payInfo(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PayAuthInfo>() {
                    @Override
                    public void onNext(PayAuthInfo data) {
                        // An empty payInfo together with a UnionPay tn of "-1" counts as no
                        // payment data; for example, a reply with payInfo "" and tn "-1" only
                        // shows a toast and starts nothing.
                        if (TextUtils.isEmpty(data.getPayInfo()) && data.getUnionPayTn().equals("-1")) {
                            ToastHelper.getInstance(activity).showToast(R.string.activity_course_pay_error_2);
                        } else {
                            // Body and total are shared by every method; only the method-specific
                            // part differs below.
                            PayInfo payInfo = new PayInfo();
                            payInfo.setBody(teleplayInfo.getT_name());
                            payInfo.setTotal_amount(teleplayInfo.getT_selling_price());

                            switch (item.getType()) {
                                case PayTypeItem.TYPE_BESTPAY://bappay
                                    payInfo.setType("bappay");
                                    BappayInfo bappayParam = new BappayInfo();
                                    // The bestpay payload is wrapped in braces before it is
                                    // parsed, while the WeChat payload below is parsed as it is.
                                    Map<String, String> mapBappayParam = TypeCastingUtils.mapString2Map("{" + data.getPayInfo() + "}");
                                    bappayParam.setAppKey(mapBappayParam.get("APP_ID"));
                                    bappayParam.setAppSecret(mapBappayParam.get("APP_SECRET"));
                                    bappayParam.setPayCode(mapBappayParam.get("PAY_CODE"));
                                    payInfo.setBappayInfo(bappayParam);
                                    break;
                                case PayTypeItem.TYPE_WEPAY://wxpay
                                    payInfo.setType("wxpay");
                                    WxpayInfo wxPayParam = new WxpayInfo();
                                    Map<String, String> mapWxpayParam = TypeCastingUtils.mapString2Map(data.getPayInfo());
                                    wxPayParam.setAppId(mapWxpayParam.get("appid"));
                                    wxPayParam.setPartnerId(mapWxpayParam.get("mch_id"));
                                    wxPayParam.setNonceStr(mapWxpayParam.get("nonce_str"));
                                    wxPayParam.setPrepayId(mapWxpayParam.get("prepay_id"));
                                    wxPayParam.setSign(mapWxpayParam.get("sign"));
                                    wxPayParam.setTimeStamp(mapWxpayParam.get("timestamp"));
                                    payInfo.setWxpayInfo(wxPayParam);
                                    break;
                                case PayTypeItem.TYPE_ALIPAY://alipay
                                    payInfo.setType("alipay");
                                    AlipayInfo alipayParam = new AlipayInfo();
                                    // The whole payInfo string is passed on unchanged as Alipay's
                                    // order info.
                                    alipayParam.setOrder_info(data.getPayInfo());
                                    payInfo.setAlipay(alipayParam);
                                    break;
                                case PayTypeItem.TYPE_UNIONPAY://unionpay
                                    payInfo.setType("unionpay");
                                    UnionpayInfo unionpayParam = new UnionpayInfo();
                                    unionpayParam.setIs_show("1");
                                    unionpayParam.setServerMode("00");
                                    unionpayParam.setTn(data.getUnionPayTn());
                                    // An entry that carries a tag pays with payType 1 and that tag
                                    // as seType; one without a tag uses payType 0.
                                    if (item.getTag()!=null){
                                        unionpayParam.setPayType(1);
                                        unionpayParam.setSeType(item.getTag());
                                    }else
                                        unionpayParam.setPayType(0);
                                    payInfo.setUnionpayInfo(unionpayParam);
                                    break;
                            }
                            // PayInfo travels under the "PAY_INFO" key, and REQUEST_CODE lets
                            // onActivityResult recognise the reply.
                            Intent intent = new Intent();
                            intent.setClass(activity, PaySelectNoScreenActivity.class);
                            intent.putExtra("PAY_INFO", payInfo);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error's own message is shown as the toast.
                        ToastHelper.getInstance(activity).showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only matched against results from the payment screen started in getPayInfo.
     */
    private static final int REQUEST_CODE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status is read only for these four result codes; any other status leaves the screen
        // open so another method can be tried.
        if (requestCode == REQUEST_CODE && (resultCode == 1001 || resultCode == 1003 || resultCode == 1006 || resultCode == 1007)) {
            String status = data.getStringExtra("resultStatus");
            if (!TextUtils.isEmpty(status) && status.equals("9000"))//支付成功！
                finish();
        }
    }
}
