/*
 * Reads a PayInfo from the PAY_INFO extra, picks one payment channel by matching its type string
 * and checking that the channel's data is present, launches it, and reports back to the caller
 * with setResult before finishing; no layout is ever set. Each channel returns its outcome by a
 * different route: a broadcast for the WeChat SDK, a worker-thread message to mHandler for
 * PayTask, onActivityResult for the child activity and request code 10, and BappayHandler messages
 * from PayManager. Success is reported as resultStatus "9000" under a result code specific to each
 * route. All callbacks share mActivity and payInfo, which onCreate sets first.
 */
package com.obvolia.yixuehui.payhelper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ffcs.bap.PayManager;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

import static com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

public class PaySelectNoScreenActivity extends Activity {
    String RSA_PRIVATE = "";
    /**
     * Set once in onCreate; every do method and callback reads its own channel sub-object from it.
     */
    PayInfo payInfo;

    //微信支付
    private IWXAPI api;
    //BAP 支付回调处理
    private BappayHandler bappayHandler;
    /**
     * Same object as this; set in onCreate so the anonymous receiver, handlers and subscriber can
     * show toasts and finish the activity.
     */
    private Activity mActivity;
    /**
     * The what value that ties the message posted by doAlipay's worker thread to the branch in
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;



    /**
     * Finishes the activity on every broadcast it gets. It sets result 1003 only when errCode is
     * "9000"; otherwise the caller sees whatever result was set before, or none.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errCode = intent.getStringExtra("extra_wxpay");
            if (TextUtils.equals("action_message_wxpay_success", intent.getAction())) {
                if (TextUtils.equals("9000", errCode)) {
                    Intent data = new Intent();
                    data.putExtra("resultStatus", "9000");
                    mActivity.setResult(1003,data);
                }
            }
            mActivity.finish();
        }
    };

    /**
     * Built during field initialisation, so it binds to the looper of the thread creating the
     * activity. It turns the PayTask result map into result 1001 when the status is "9000". On any
     * other status it only shows a toast and finishes without calling setResult.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra("resultStatus", resultStatus);
                        setResult(1001, data);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Branches are tried in order, and each needs both the sub-object and a case-insensitive
        // type match, so "WxPay" selects WeChat. If no branch matches, nothing is launched and the
        // activity is not finished here.
        payInfo = (PayInfo) this.getIntent().getSerializableExtra("PAY_INFO");
        if (payInfo.getWxpayInfo() != null && payInfo.getType().equalsIgnoreCase("wxpay")) {
            // api is assigned only in this branch, so onDestroy treats a non-null api as proof
            // that the receiver was registered. Registration comes before doWxPay so the result
            // broadcast cannot be missed.
            api = WXAPIFactory.createWXAPI(mActivity, null);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_message_wxpay_success");
            registerReceiver(receiver, intentFilter);

            doWxPay();
        }else if(payInfo.getAlipay() != null && payInfo.getType().equalsIgnoreCase("alipay")){
            doAlipay();
        }else if (payInfo.getCmbpay() != null && payInfo.getType().equalsIgnoreCase("cmbpay")) {
            doCmbpay();
        } else if (payInfo.getBappayInfo() != null && payInfo.getType().equalsIgnoreCase("bappay")) {
            doBappay();
        } else if (payInfo.getUnionpayInfo() != null && payInfo.getType().equalsIgnoreCase("unionpay")) {
            doUnionpay();
        }
    }

    @Override
    public void onDestroy() {
        // 仅微信支付时注册了广播接收器
        if (mActivity != null && api != null) {
            mActivity.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    void doWxPay() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "请安装微信！", Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }
        int wxVerCode = api.getWXAppSupportAPI();
        // Compares the installed app's reported API level with the SDK constant for payment
        // support; an older app ends the flow with a toast.
        if (wxVerCode < PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(mActivity, "当前微信版本过低，请安装最新版本微信！", Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }
        // An empty app id means no signed parameters were supplied. Four order fields are posted
        // to the given unified-order URL, and the returned WxpayInfo goes to startWxpay. A network
        // or mapping error finishes the activity without setting a result.
        if (TextUtils.isEmpty(payInfo.getWxpayInfo().getAppId())) {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("appType", payInfo.getWxpayInfo().getAppType());
            infoMap.put("body", payInfo.getBody());
            infoMap.put("order_no", payInfo.getOut_trade_no());
            infoMap.put("total_fee", payInfo.getTotal_amount());

            RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                    .getWeixinUnifiedOrder(payInfo.getWxpayInfo().getWeixinUnifiedOrderUrl(), infoMap)
                    .compose(ObservableHelper.getEntity())
                    .subscribe(new Subscriber<WxpayInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            mActivity.finish();
                        }

                        @Override
                        public void onNext(WxpayInfo bean) {
                            startWxpay(bean);
                        }
                    });
        } else {
            WxpayInfo info = new WxpayInfo();
            info.setAppId(payInfo.getWxpayInfo().getAppId());
            info.setPartnerId(payInfo.getWxpayInfo().getPartnerId());
            info.setNonceStr(payInfo.getWxpayInfo().getNonceStr());
            info.setPrepayId(payInfo.getWxpayInfo().getPrepayId());
            info.setSign(payInfo.getWxpayInfo().getSign());
            info.setTimeStamp(payInfo.getWxpayInfo().getTimeStamp());
            // The package value is fixed only on this local path; the server path uses whatever
            // packageValue the response carries.
            info.setPackageValue("Sign=WXPay");
            startWxpay(info);
        }


    }
    void startWxpay(WxpayInfo bean){

        // The app id is kept in WxData and registered with the API before the request is built.
        // sendReq returns at once, and the payment outcome arrives later through the broadcast
        // receiver.
        WxData.setAppId(bean.getAppId());
        api.registerApp(WxData.getAppId());

        PayReq request = new PayReq();
        request.appId = WxData.getAppId();
        request.partnerId = bean.getPartnerId();
        request.prepayId= bean.getPrepayId();
        request.packageValue = bean.getPackageValue();
        request.nonceStr= bean.getNonceStr();
        request.timeStamp= bean.getTimeStamp();
        request.sign= bean.getSign();

        api.sendReq(request);
    }
    void doAlipay(){
        // When no prebuilt order string is given, one is built and signed locally as orderParam +
        // "&" + sign. It is stored back on payInfo because the runnable reads the order string
        // from there.
        if(TextUtils.isEmpty(payInfo.getAlipay().getOrder_info())){
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(payInfo);
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

            String sign = OrderInfoUtil2_0.getSign(params, payInfo.getAlipay().getRsa_private());
            String orderInfo = orderParam + "&" + sign;
            payInfo.getAlipay().setOrder_info(orderInfo);
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the payment UI returns, which is why it runs on a new thread;
                // the second argument asks the SDK to show its loading view.
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(payInfo.getAlipay().getOrder_info(), true);
                Log.i("msp", result.toString());

                // The result map is posted to mHandler so that toasts, setResult and finish run on
                // the handler's thread rather than the worker.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    void doCmbpay(){
        Intent intent = new Intent(mActivity, CmbpayActivity.class);
        intent.putExtra("PAY_INFO", payInfo);
        // Request code 1000 is the value onActivityResult checks before passing the child's result
        // through.
        startActivityForResult(intent, 1000);
    }

    void doBappay(){

        // The handler must exist before paymentInit, because PayManager reports every later step
        // to it.
        bappayHandler = new BappayHandler(mActivity);
        PayManager.getInstance().enableLog(true);// 开启日志

        // 支付参数初始化
        PayManager.getInstance().paymentInit(mActivity, payInfo.getBappayInfo().getAppKey(), payInfo.getBappayInfo().getAppSecret(), bappayHandler);
    }
    void doUnionpay(){
        // 调用支付接口
        if (payInfo.getUnionpayInfo().getPayType() == 1) {
            UPPayAssistEx.startSEPay(mActivity, null, null, payInfo.getUnionpayInfo().getTn(), payInfo.getUnionpayInfo().getServerMode(),payInfo.getUnionpayInfo().getSeType());
        }else{
            UPPayAssistEx.startPay(mActivity, null, null, payInfo.getUnionpayInfo().getTn(), payInfo.getUnionpayInfo().getServerMode());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1000, only result 1002 or RESULT_CANCELED is forwarded with the child's
        // data; any other child result code sets nothing here.
        if (requestCode == 1000 && (resultCode == 1002 || resultCode == Activity.RESULT_CANCELED)) {
            setResult(resultCode, data);
        } else if (requestCode == 10) {
            Intent resultData = new Intent();
            if (null != data) {
                // "success" in any case maps to "9000"; any other value is lowercased, so "FAIL"
                // becomes "fail". With null data the result is still 1007, just without a
                // resultStatus extra.
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    resultData.putExtra("resultStatus", "9000");
                } else {
                    resultData.putExtra("resultStatus", str.toLowerCase());
                }
            }
            setResult(1007, resultData);
        }

        // Runs for every request code, so any returned activity result ends this screen.
        mActivity.finish();
    }

    /**
     * Runs on the main looper. weakActivity supplies only the toast context; the other calls use
     * the outer mActivity, payInfo and bappayHandler.
     */
    private class BappayHandler extends Handler {
        private WeakReference<Activity> weakActivity;
        /**
         * Lets the message-97 branch call paymentInit again once before it gives up.
         */
        private boolean reinitialized;

        public BappayHandler(Activity activity) {
            super(activity.getMainLooper());
            weakActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After the init-success message, paymentStart is called with the same handler, so
                // the payment messages also come back to this switch.
                case 48:
                    Log.i("payLib", "SDK初始化成功");
                    //SDK初始化成功之后，调用创建支付订单的API
                    PayManager.getInstance().paymentStart(mActivity,
                            payInfo.getBappayInfo().getPayCode(), payInfo.getSubject(), 0, 0, bappayHandler);
                    break;
                case 49:
                    Log.e("payLib", "SDK初始化失败");
                    Toast.makeText(weakActivity.get().getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    break;
                case 97:
                    Log.e("payLib", String.valueOf(msg.obj));
                    // 出错后重新初始化一次，再出错则结束支付
                    if (!reinitialized) {
                        reinitialized = true;
                        PayManager.getInstance().paymentInit(mActivity, payInfo.getBappayInfo().getAppKey(), payInfo.getBappayInfo().getAppSecret(), bappayHandler);
                    } else {
                        Toast.makeText(weakActivity.get().getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    }
                    break;
                case 81:
                    Log.e("payLib", String.valueOf(msg.obj));
                    Toast.makeText(weakActivity.get().getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    break;
                // Only logs. The activity stays open and waits for a later success, failure or
                // cancel message.
                case 80:
                    Log.i("payLib", "支付初始化成功");
                    break;
                case 96:
                    Log.i("payLib", "支付成功");
                    Intent data = new Intent();
                    data.putExtra("resultStatus", "9000");
                    // Result code 1006 with status "9000" is how this channel reports success to
                    // the caller.
                    setResult(1006, data);
                    mActivity.finish();
                    break;
                case 98:
                    // A cancel finishes without setResult, so the caller sees no result code from
                    // this channel.
                    Toast.makeText(weakActivity.get().getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
