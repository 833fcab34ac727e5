/*
 * Reads the PayInfo from the PAY_INFO extra and copies its order fields and CMB merchant fields
 * into reqData. It signs reqData's JSON text with the merchant secret key and wraps that text with
 * version, charset and signType. The wrapper is POSTed as one form field to payUrl in a
 * full-screen WebView.
 */
package com.obvolia.yixuehui.payhelper.activity.cmbpay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.obvolia.yixuehui.payhelper.bean.CmbpayInfo;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;
import com.obvolia.yixuehui.payhelper.cmbpay.SignUtils;

/**
 * 招行一网通支付:按订单和商户信息组装签名后的支付请求,在网页中提交到招行支付页(payUrl);
 * 关闭页面或按返回键都以 RESULT_CANCELED 返回,支付结果以招行对 payNoticeUrl 的通知为准
 */
public class CmbpayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("PAY_INFO");
        CmbpayInfo cmbpay = payInfo.getCmbpay();

        JSONObject reqData = new JSONObject();
        reqData.put("branchNo", cmbpay.getBranchNo());
        reqData.put("merchantNo", cmbpay.getMerchantNo());
        reqData.put("date", payInfo.getOrder_date());
        reqData.put("orderNo", payInfo.getOut_trade_no());
        reqData.put("amount", payInfo.getTotal_amount());
        reqData.put("expireTimeSpan", cmbpay.getExpireTimeSpan());
        reqData.put("payNoticeUrl", cmbpay.getPayNoticeUrl());
        reqData.put("agrNo", cmbpay.getAgrNo());
        reqData.put("signNoticeUrl", cmbpay.getSignNoticeUrl());

        JSONObject request = new JSONObject();
        request.put("version", "1.0");
        request.put("charset", "UTF-8");
        request.put("signType", "SHA-256");
        // The signature is computed over reqData's JSON text exactly as built above, before
        // reqData is nested inside the request.
        request.put("sign", SignUtils.sign(reqData.toJSONString(), cmbpay.getSecretKey(), "UTF-8"));
        request.put("reqData", reqData);

        setResult(RESULT_CANCELED);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The body is a single key=value pair. Uri.encode escapes the JSON's quotes, braces and
        // ampersands, and getBytes() uses the default charset, which is UTF-8 on Android.
        webView.postUrl(cmbpay.getPayUrl(), ("jsonRequestData=" + Uri.encode(request.toJSONString())).getBytes());
    }
}
