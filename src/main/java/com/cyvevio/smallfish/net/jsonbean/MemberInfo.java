/*
 * Response bean with an image string, a list of recharge entries and three more string fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equality and hash code also include the superclass state.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MemberInfo extends UnifiedResultInfo {
    private String imageVIP;
    private List<RechargeInfo> listRechargeInfo;
    private String user_vip, user_img, is_show;
}
