/*
 * Adds a user's name, image URL, mobile and VIP flag to the inherited response message, which
 * equality also compares.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public @Data
class UserInfo extends UnifiedResultInfo implements Serializable {
    private String u_name;
    /**
     * Stays 0 unless a setter assigns it.
     */
    private Integer u_vip_auth = 0;//是否vip
    private String u_image_url;
    private String u_mobile;

}
