package com.obvolia.yixuehui.payhelper.activity.cmbpay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.obvolia.yixuehui.payhelper.bean.PayInfo;

/**
 * 招行一网通支付:招行的支付页在此不可用,订单保持未支付,以 RESULT_CANCELED 返回
 */
public class CmbpayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("PAY_INFO");
        Toast.makeText(this, "招行支付不可用，订单" + payInfo.getOut_trade_no() + "未支付", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
