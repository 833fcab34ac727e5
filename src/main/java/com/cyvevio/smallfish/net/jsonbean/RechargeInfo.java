/*
 * Holds one recharge option as a serializable bean; Lombok @Data generates its accessors, equality
 * and toString.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;

@Data
public class RechargeInfo implements Serializable{
    private String r_intro; // 充值的标题
    private String r_moey;  // 充值的金额
    private String r_img_url;   // 充值的图片
    private String r_pk_id;   // 充值的id
    private String r_name;


}
