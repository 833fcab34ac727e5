// Stand-in for the bank's (CMB) pay page at cmbpay/pay: billing. It checks the sign of the posted pay request and
// always answers that the order is unpaid; no payment is ever made here.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the form CmbpayActivity posts (jsonRequestData = {version, charset, signType, sign, reqData}) and signs reqData
 * again as the merchant's side does: its keys sorted regardless of case, "key=value&" each, then the merchant's secret
 * key (the one data.json's payAccount holds), SHA-256 in lower-case hex. Replies a plain HTML page.
 */
public class CmbpayPage {
    private final String secretKey;

    public CmbpayPage(String secretKey) {
        this.secretKey = secretKey;
    }

    public String handle(String form) {
        boolean signed;
        try {
            Map<String, String> p = new HashMap<>();
            FishServer.parseForm(form, p);
            JsonObject request = JsonParser.parseString(p.get("jsonRequestData")).getAsJsonObject();
            signed = sign(request.getAsJsonObject("reqData")).equals(request.get("sign").getAsString());
        } catch (Exception e) {
            signed = false;
        }
        return "<html><head><meta charset=\"utf-8\"><title>招商银行一网通支付</title></head><body>"
                + "<p>招商银行支付页的替身：此处不会付款。</p>"
                + "<p>" + (signed ? "签名正确" : "签名错误") + "，订单未支付。</p></body></html>";
    }

    private String sign(JsonObject reqData) throws Exception {
        List<String> keys = new ArrayList<>(reqData.keySet());
        keys.sort(Comparator.comparing(String::toLowerCase));
        StringBuilder text = new StringBuilder();
        for (String k : keys) text.append(k).append('=').append(reqData.get(k).getAsString()).append('&');
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.append(secretKey).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
