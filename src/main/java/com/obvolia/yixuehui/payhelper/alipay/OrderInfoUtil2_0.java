/*
 * Builds an Alipay app-pay order. buildOrderParamMap puts the public parameters and a biz_content
 * JSON into a map. buildOrderParam turns that map into a key-sorted, URL-encoded string, and
 * getSign signs the same sorted string without encoding. Both must get the same finished map,
 * because the signature covers exactly the keys and values it holds.
 */
package com.obvolia.yixuehui.payhelper.alipay;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 app 支付订单串:参数表、url 编码的参数串和 RSA2 签名
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(PayInfo payInfo) {
        // Passing true makes the JSONObject keep insertion order, so biz_content serializes its
        // keys in the order they are put here.
        JSONObject biz = new JSONObject(true);
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", payInfo.getTotal_amount());
        biz.put("subject", payInfo.getSubject());
        biz.put("body", payInfo.getBody());
        biz.put("out_trade_no", payInfo.getOut_trade_no());
        // When passback_params is null or empty the key is left out, not sent blank. notify_url
        // below follows the same rule.
        if (!TextUtils.isEmpty(payInfo.getPassback_params())) {
            biz.put("passback_params", payInfo.getPassback_params());
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", payInfo.getAlipay().getApp_id());
        params.put("biz_content", biz.toJSONString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("version", "1.0");
        // The order date is used as the timestamp when given. Otherwise the current device time is
        // formatted in the default time zone.
        params.put("timestamp", TextUtils.isEmpty(payInfo.getOrder_date())
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                : payInfo.getOrder_date());
        if (!TextUtils.isEmpty(payInfo.getAlipay().getNotify_url())) {
            params.put("notify_url", payInfo.getAlipay().getNotify_url());
        }
        return params;
    }

    /**
     * key=url编码的value,以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 对按 key 排序的原始参数串签名,返回 "sign=url编码的签名"
     */
    public static String getSign(Map<String, String> map, String rsaKey) {
        try {
            // rsaKey must be the Base64 text of a PKCS#8 RSA private key.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            // Signs the raw values, whereas buildOrderParam URL-encodes them. The signature is
            // then Base64-encoded on one line and URL-encoded.
            signature.update(join(map, false).getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a malformed key, gives "sign=" with an empty value instead of
            // an exception.
            return "sign=";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        // Keys sort in String order, for example app_id, biz_content, charset, method, notify_url,
        // sign_type, timestamp, version.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = map.get(key);
                // A null value makes URLEncoder.encode throw when encoding, and appends the text
                // "null" when not encoding.
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
