/*
 * Shows a payment-method chooser for the PayInfo passed in the PAY_INFO extra, wiring up only the
 * channels whose is_show flag is "1". Each channel reports back to the caller through setResult
 * with its own result code, adds a resultStatus extra of "9000" on success, and then finishes.
 * Alipay runs on a worker thread and returns through mHandler, the CmbpayActivity channel returns
 * through onActivityResult, and WeChat results arrive through a broadcast receiver registered in
 * onCreate. PayManager reports through BappayHandler messages. The api field doubles as the marker
 * that the receiver was registered, which onDestroy relies on.
 */
package com.obvolia.yixuehui.payhelper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ffcs.bap.PayManager;
import com.obvolia.yixuehui.payhelper.R;
import com.obvolia.yixuehui.payhelper.activity.cmbpay.CmbpayActivity;
import com.obvolia.yixuehui.payhelper.alipay.OrderInfoUtil2_0;
import com.obvolia.yixuehui.payhelper.alipay.PayResult;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;
import com.obvolia.yixuehui.payhelper.net.rest.CommonRestService;
import com.obvolia.yixuehui.payhelper.net.rest.utils.ObservableHelper;
import com.obvolia.yixuehui.payhelper.net.rest.utils.RetrofitBindHelper;
import com.obvolia.yixuehui.payhelper.wxpay.WxData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

import static com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

/**
 * Dialog-style activity; the caller reads the outcome from the result code and the resultStatus
 * extra.
 */
public class PaySelectActivity extends Activity {
    TextView txtamount;
    ImageView iv_close;

    LinearLayout ll_alipay;
    LinearLayout  ll_wxpay;
    LinearLayout ll_cmb;
    LinearLayout ll_bappay;
    LinearLayout ll_unionpay;
    LinearLayout ll_unionpay_se;
    ImageView iv_unionpay_se;
    TextView tv_unionpay_se;

    String RSA_PRIVATE = "";


    /**
     * Deserialized from the launching intent in onCreate and shared by every listener and handler
     * below; it must be non-null, since onCreate dereferences it immediately.
     */
    PayInfo payInfo;

    //支付宝支付结果码
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Alias of this activity, kept so anonymous listeners and handlers can call activity methods
     * without qualifying the outer class.
     */
    private Activity mActivity;
    /**
     * Set only when the WeChat row is shown, so a non-null value also means the receiver below was
     * registered.
     */
    private IWXAPI api;
    /**
     * Recreated on every PayManager click, so its retry flag starts fresh for each attempt.
     */
    private BappayHandler bappayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);
        //宽度充满,高度自适应
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mActivity = this;
        mActivity.setTitle("");

        // No null check follows; launching without the PAY_INFO extra fails on the next getter
        // call.
        payInfo = (PayInfo) getIntent().getSerializableExtra("PAY_INFO");

        txtamount = findViewById(R.id.txtamount);
        txtamount.setText(payInfo.getTotal_amount());

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_alipay = findViewById(R.id.ll_alipay);
        // Every channel uses the same pattern: the row is visible and clickable only when its
        // sub-object exists and is_show equals "1". Any other value, for example "0", hides the
        // row without attaching a listener.
        if (payInfo.getAlipay()!=null&&payInfo.getAlipay().getIs_show().equals("1")) {
            ll_alipay.setVisibility(View.VISIBLE);
            ll_alipay.setOnClickListener(alipayListener);
        }else {
            ll_alipay.setVisibility(View.GONE);
        }

        ll_cmb = findViewById(R.id.ll_cmb);
        if (payInfo.getCmbpay()!=null&&payInfo.getCmbpay().getIs_show().equals("1")) {
            ll_cmb.setVisibility(View.VISIBLE);
            ll_cmb.setOnClickListener(cmbListener);
        }else {
            ll_cmb.setVisibility(View.GONE);
        }

        //微信支付方式
        ll_wxpay = findViewById(R.id.ll_wxpay);
        if (payInfo.getWxpayInfo()!=null&&payInfo.getWxpayInfo().getIs_show().equals("1")) {
            ll_wxpay.setVisibility(View.VISIBLE);
            ll_wxpay.setOnClickListener(wepayListener);
            // The WeChat API object is created before any click, because wepayListener calls it
            // without a null check.
            api = WXAPIFactory.createWXAPI(mActivity, null);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_message_wxpay_success");
            // From API 33 a dynamically registered receiver must declare whether it is exported;
            // NOT_EXPORTED keeps it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }

        }else {
            ll_wxpay.setVisibility(View.GONE);
        }

        //电总支付
        ll_bappay = findViewById(R.id.ll_bappay);
        if (payInfo.getBappayInfo()!=null&&payInfo.getBappayInfo().getIs_show().equals("1")) {
            ll_bappay.setVisibility(View.VISIBLE);
            ll_bappay.setOnClickListener(bappayListener);
        }else {
            ll_bappay.setVisibility(View.GONE);
        }

        //银联支付
        ll_unionpay = findViewById(R.id.ll_unionpay);
        if (payInfo.getUnionpayInfo()!=null&&payInfo.getUnionpayInfo().getIs_show().equals("1")) {

            ll_unionpay.setVisibility(View.VISIBLE);
            ll_unionpay.setOnClickListener(unionpayListener);

            //银联SE支付
            ll_unionpay_se = findViewById(R.id.ll_unionpay_se);
            tv_unionpay_se = findViewById(R.id.tv_unionpay_se);
            iv_unionpay_se = findViewById(R.id.iv_unionpay_se);

            // Asks the UnionPay SDK whether a device wallet is available; onResult reveals the SE
            // row, and onError only logs, leaving that row as the layout defines it.
            UPPayAssistEx.getSEPayInfo(mActivity, new UPQuerySEPayInfoCallback() {
                @Override
                public void onResult(String appName, String appProvider, int resultCode, Bundle bundle) {
                    ll_unionpay_se.setVisibility(View.VISIBLE);
                    tv_unionpay_se.setText(appName);
                    // The provider code is stored as the view tag so unionpaySEListener can read
                    // it back as the pspId.
                    tv_unionpay_se.setTag(appProvider);
                    // Known provider codes pick a matching icon; any other code keeps whatever
                    // image the layout sets.
                    switch (appProvider) {
                        case "02":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_samsungpay);
                            break;
                        case "27":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_meizupay);
                            break;
                        case "04":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_huaweipay);
                            break;
                        case "25":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_mipay);
                            break;
                        case "29":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_oppopay);
                            break;
                        case "33":
                            iv_unionpay_se.setImageResource(R.drawable.yxh_vivopay);
                            break;
                    }

                    // The listener is attached only after the tag is set, so a click always finds
                    // a provider code.
                    ll_unionpay_se.setOnClickListener(unionpaySEListener);
                }

                @Override
                public void onError(String appName, String appProvider, String errCode, String errDes) {
                    Log.d("getSEPayInfo", errCode + ":" + errDes);
                }
            });
        }else {
            ll_unionpay.setVisibility(View.GONE);
        }
    }

    /**
     * 银联快捷接入,SE支付
     */
    private final View.OnClickListener unionpaySEListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set in onResult before this listener existed, so toString never sees a
            // null tag here.
            String  pspId=tv_unionpay_se.getTag().toString();
            UPPayAssistEx.startSEPay(mActivity,
                    null, null,
                    payInfo.getUnionpayInfo().getTn(),
                    payInfo.getUnionpayInfo().getServerMode(),pspId);
        }
    };

    /**
     * 银联支付
     */
    private final View.OnClickListener unionpayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UPPayAssistEx.startPay(mActivity,
                    null, null,
                    payInfo.getUnionpayInfo().getTn(),
                    payInfo.getUnionpayInfo().getServerMode());
        }
    };


    /**
     * 电总支付
     */
    private final View.OnClickListener
            bappayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new handler per click resets the single-retry flag used by message 97.
            bappayHandler = new BappayHandler(mActivity);
            PayManager.getInstance().enableLog(true);
            // Only initialization happens here; BappayHandler starts the actual payment once
            // message 48 arrives.
            PayManager.getInstance().paymentInit(mActivity, payInfo.getBappayInfo().getAppKey(), payInfo.getBappayInfo().getAppSecret(), bappayHandler);
        }
    };

    /**
     * 微信支付
     */
    private final View.OnClickListener wepayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //判断是否安装微信客户端
            if (!api.isWXAppInstalled()) {
                Toast.makeText(mActivity, "请安装微信！", Toast.LENGTH_SHORT).show();
                return;
            }
            //判断微信版本是否过低(支付所需的最低API版本)
            if (api.getWXAppSupportAPI() < PAY_SUPPORTED_SDK_INT) {
                Toast.makeText(mActivity, "当前微信版本过低，请安装最新版本微信！", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty appId means the server has not pre-signed the order, so the app requests a
            // unified order first; otherwise the pre-signed fields are used as they are.
            if (TextUtils.isEmpty(payInfo.getWxpayInfo().getAppId())) {//请求统一下单接口获取支付信息
                Map<String, String> bodyParams = new HashMap<>();
                bodyParams.put("appType", payInfo.getWxpayInfo().getAppType());
                bodyParams.put("body", payInfo.getBody());
                bodyParams.put("order_no", payInfo.getOut_trade_no());
                // total_fee is sent as the same string shown in txtamount, with no unit conversion
                // here.
                bodyParams.put("total_fee", payInfo.getTotal_amount());

                //获取微信支付信息
                RetrofitBindHelper.getInstance().doBind(CommonRestService.class).getWeixinUnifiedOrder(payInfo.getWxpayInfo().getWeixinUnifiedOrderUrl(), bodyParams)
                    .compose(ObservableHelper.<WxpayInfo>getEntity())
                    .subscribe(new Subscriber<WxpayInfo>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            // Any network or parse failure ends the dialog without setting a
                            // result.
                            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            mActivity.finish();
                        }
                        @Override
                        public void onNext(WxpayInfo wxpayInfo) {
                            startWxpay(wxpayInfo);
                        }
                    });
            }else {
                WxpayInfo wxpayInfo = new WxpayInfo();
                wxpayInfo.setAppId(payInfo.getWxpayInfo().getAppId());
                wxpayInfo.setPartnerId(payInfo.getWxpayInfo().getPartnerId());
                wxpayInfo.setNonceStr(payInfo.getWxpayInfo().getNonceStr());
                wxpayInfo.setPrepayId(payInfo.getWxpayInfo().getPrepayId());
                wxpayInfo.setSign(payInfo.getWxpayInfo().getSign());
                wxpayInfo.setTimeStamp(payInfo.getWxpayInfo().getTimeStamp());
                // The package value is fixed here, while the server-built path takes it from the
                // response.
                wxpayInfo.setPackageValue("Sign=WXPay");
                startWxpay(wxpayInfo);
            }
        }
    };

    /**
     * 招行支付
     */
    private final View.OnClickListener cmbListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The launch uses request code 1000; onActivityResult forwards that child's result
            // only for codes 1002 or 0.
            Intent iCmb = new Intent(mActivity,CmbpayActivity.class);
            iCmb.putExtra("PAY_INFO",payInfo);
            startActivityForResult(iCmb,1000);
        }
    };

    /**
     * 支付宝支付
     */
    private final View.OnClickListener alipayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When no order string was supplied, one is built and signed locally and cached back
            // into payInfo, so a second click reuses it instead of signing again.
            if(TextUtils.isEmpty(payInfo.getAlipay().getOrder_info())) {
                Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(payInfo);
                String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                String sign = OrderInfoUtil2_0.getSign(params, payInfo.getAlipay().getRsa_private());
                // The final string is the joined parameter list, then "&", then whatever getSign
                // returns for the same map.
                String orderInfo = orderParam + "&" + sign;
                payInfo.getAlipay().setOrder_info(orderInfo);
            }

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    // payV2 blocks until the Alipay flow ends, which is why it runs on a separate
                    // thread rather than the UI thread.
                    Map<String, String> result = alipay.payV2(payInfo.getAlipay().getOrder_info(), true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // The result map is handed to mHandler so the toast, setResult and finish run
                    // on the main thread.
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }
    };

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws, so the api check limits this
        // to the WeChat case.
        if (mActivity != null) {
            //只有在微信支付可用时才注册了广播
            if(api != null) {
                mActivity.unregisterReceiver(receiver);
            }
        }

        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver finishes the activity on every broadcast it gets, but sets result 1003
            // only when the extra is "9000"; any other value finishes with no result set.
            String message = intent.getStringExtra("extra_wxpay");
            if ("action_message_wxpay_success".equals(intent.getAction())) {
                if("9000".equals(message)) {
                    Intent ii = new Intent();
                    ii.putExtra("resultStatus", "9000");
                    mActivity.setResult(1003, ii);
                }
            }
            mActivity.finish();
        }
    };

    /**
     * The app id is stored in WxData before registering, so other WeChat components can read the
     * same id.
     */
    void startWxpay(WxpayInfo wxpayInfo){
        WxData.setAppId(wxpayInfo.getAppId());
        api.registerApp(WxData.getAppId());
        PayReq req = new PayReq();
        req.appId = WxData.getAppId();
        req.partnerId = wxpayInfo.getPartnerId();
        req.prepayId = wxpayInfo.getPrepayId();
        req.packageValue = wxpayInfo.getPackageValue();
        req.nonceStr = wxpayInfo.getNonceStr();
        req.timeStamp = wxpayInfo.getTimeStamp();
        req.sign = wxpayInfo.getSign();
        api.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 results are forwarded unchanged only for codes 1002 and 0; other codes from
        // that child fall through and just finish.
        if (requestCode == 1000 &&(resultCode == 1002||resultCode == 0)) {
            setResult(resultCode, data);
        } else if (requestCode == 10){
            Intent ii = new Intent();
            if( data != null){
                Bundle bundle = data.getExtras();
                String  str = bundle.getString("pay_result") ;
                if (str.equalsIgnoreCase("success")) {
                    ii.putExtra("resultStatus", "9000");
                } else {
                    ii.putExtra("resultStatus", str.toLowerCase());
                }
            }
            // Result 1007 is set even when data is null, in which case the intent carries no
            // resultStatus.
            setResult(1007, ii);
        }

        // Every path through this method closes the chooser, whatever the request code.
        mActivity.finish();
    }

    /**
     * 支付宝返回
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent();
                        ii.putExtra("resultStatus", resultStatus);
                        // Only an Alipay success sets result 1001; on failure the activity
                        // finishes with no result set.
                        setResult(1001, ii);
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();

                    }

                    mActivity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 电总支付返回
     */
    private class BappayHandler extends Handler {

        /**
         * Holds the activity weakly and is used only for the application context in toasts; the
         * other calls go through the outer activity.
         */
        private WeakReference<Activity> weakActivity;
        /**
         * Set on the first error so that a second error ends the flow instead of looping through
         * init again.
         */
        private boolean reinitialized;

        public BappayHandler(Activity activity){
            // Bound to the activity's main looper, so SDK callbacks run on the UI thread
            // regardless of where they are posted.
            super(activity.getMainLooper());
            weakActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 48:
                    Log.i("payLib", "SDK初始化成功");
                    // Initialization success chains straight into paymentStart with the same
                    // handler, so later status codes come back here.
                    PayManager.getInstance().paymentStart(mActivity, payInfo.getBappayInfo().getPayCode(), payInfo.getSubject(), 0, 0, bappayHandler);
                    break;
                case 49:
                    Log.e("payLib", "SDK初始化失败");
                    break;
                case 80:
                    Log.i("payLib", "支付初始化成功");
                    break;
                case 81:
                    Log.e("payLib", String.valueOf(msg.obj));
                    break;
                case 96:
                    Log.i("payLib", "支付成功");
                    Intent ii = new Intent();
                    ii.putExtra("resultStatus", "9000");
                    // Result code 1006 tells the caller that PayManager succeeded, with the same
                    // "9000" status used by the other channels.
                    setResult(1006, ii);
                    mActivity.finish();
                    break;
                case 98:
                    Toast.makeText(weakActivity.get().getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    break;
                case 97:
                    // 出错后重新初始化一次，再出错则结束支付
                    Log.e("payLib", String.valueOf(msg.obj));
                    if (!reinitialized) {
                        reinitialized = true;
                        // Runs initialization again, which brings back message 48 and a new
                        // paymentStart if it succeeds.
                        PayManager.getInstance().paymentInit(mActivity, payInfo.getBappayInfo().getAppKey(), payInfo.getBappayInfo().getAppSecret(), bappayHandler);
                    } else {
                        Toast.makeText(weakActivity.get().getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    }
                    break;
            }
        }
    }


}
