package com.cyvevio.smallfish.wxapi;

/**
 * 微信支付回调页:WXEntryActivity 把支付结果交给支付页
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
