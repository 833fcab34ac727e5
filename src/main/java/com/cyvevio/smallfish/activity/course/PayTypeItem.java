/*
 * Describes one payment option for display: a logo drawable, a title, a numeric type code, and an
 * optional second logo and tag. Instances are made through the Lombok builder, and @Data supplies
 * getters, setters and equality. Four shared presets pair each type code with its logo and title.
 */
package com.cyvevio.smallfish.activity.course;

import com.cyvevio.smallfish.R;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PayTypeItem {
    private int logo;
    private String title;
    private int type;
    private int subLogo;
    private String tag;

    //天翼支付
    public static final int TYPE_BESTPAY = 0;
    //微信支付
    public static final int TYPE_WEPAY = 1;
    //支付宝支付
    public static final int TYPE_ALIPAY = 2;
    //银联支付
    public static final int TYPE_UNIONPAY = 3;

    public static PayTypeItem BESTPAY = PayTypeItem.builder()
            .logo(R.drawable.sf_pay_bestpay)
            .title("天翼支付")
            .type(TYPE_BESTPAY)
            .build();
    public static PayTypeItem WEPAY = PayTypeItem.builder()
            .logo(R.drawable.sf_pay_wepay)
            .title("微信支付")
            .type(TYPE_WEPAY)
            .build();
    public static PayTypeItem ALIPAY = PayTypeItem.builder()
            .logo(R.drawable.sf_pay_alipay)
            .title("支付宝支付")
            .type(TYPE_ALIPAY)
            .build();
    /**
     * Only this preset sets subLogo. The other three leave it at the int default 0, and none of
     * the four sets tag, so it stays null.
     */
    public static PayTypeItem UNIONPAY = PayTypeItem.builder()
            .logo(R.drawable.yxh_unionpay)
            .title("云闪付")
            .type(TYPE_UNIONPAY)
            .subLogo(R.drawable.yxh_unionpay1)
            .build();
}
