/*
 * Carousel entry holding the image address, the jump link and the link's type, all strings.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class BannerInfo {
    /**
     * 轮播图跳转链接地址
     */
    private String b_link_url;
    /**
     * 轮播图地址
     */
    private String b_image_url;
    /**
     * 轮播图跳转链接类型
     */
    private String b_link_type;
}
