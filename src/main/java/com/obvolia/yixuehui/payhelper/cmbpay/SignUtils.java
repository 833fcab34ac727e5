/*
 * Builds a SHA-256 signature for a JSON string of parameters. sign gets the keys in
 * case-insensitive order from sortParams and joins them as key=value& pairs. It then appends the
 * key, hashes the text in the given charset and returns lowercase hex. A parse, charset or
 * algorithm failure returns an empty string instead of throwing.
 */
package com.obvolia.yixuehui.payhelper.cmbpay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SignUtils {

    /**
     * @param keyValues   待签名的键值对数据
     * @param key   签名使用的密钥
     * @param charset 签名源串采用的编码字符集
     */
    public static String sign(String keyValues, String key, String charset) {
        StringBuffer keyBuf = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject json = JSON.parseObject(keyValues);
            List<String> sortedList = sortParams(json);
            Iterator<String> it = sortedList.iterator();
            while (it.hasNext()) {
                String key_top = it.next();
                keyBuf.append(key_top);
                keyBuf.append("=");
                // String.valueOf turns a JSON null into the text "null".
                String tmp = String.valueOf(json.get(key_top));
                keyBuf.append(tmp);
                keyBuf.append("&");
            }

            // The key follows the last '&' with no name: {"b":"2","a":"1"} with key K hashes
            // "a=1&b=2&K".
            keyBuf.append(key);

            MessageDigest md = MessageDigest.getInstance("SHA-256");

            md.update(keyBuf.toString().getBytes(charset));
            byte[] result = md.digest();

            //拼接最终签名sb
            for (int i = 0; i < result.length; i++) {
                // Masks the signed byte to 0..255, so -1 becomes 255 and prints "ff" rather than a
                // negative hex string.
                int val = result[i] & 255;
                String hexString = Integer.toHexString(val);
                // Pads single digits so each byte gives two chars: 10 gives "a", written "0a"; 32
                // digest bytes make 64 chars.
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (JSONException e) {
            return "";
        }

        return sb.toString();
    }

    /**
     * 签名业务参数排序
     */
    public static List<String> sortParams(JSONObject json) {

        List<String> list = new ArrayList<String>();
        Set<String> keySet = json.keySet();

        for (String key : keySet) {
            list.add(key);
        }
        // Compares lowercased names: -1 when they differ and str1 sorts first, 0 when equal
        // ignoring case, else 1; so "Amount" comes before "branchNo". The sort is stable, so keys
        // equal ignoring case keep their keySet order.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                String s1 = str1.toLowerCase();
                String s2 = str2.toLowerCase();
                String[] arr = new String[]{s1, s2};
                Arrays.sort(arr);
                if (!s1.equals(s2) && str1.equalsIgnoreCase(arr[0])) {
                    return -1;
                } else if (arr[0].equalsIgnoreCase(arr[1])) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return list;
    }
}
