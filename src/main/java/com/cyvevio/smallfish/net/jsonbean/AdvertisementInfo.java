package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;

/**
 * Serializable, so instances can be placed in a Bundle or Intent extra.
 */
@Data
public class AdvertisementInfo implements Serializable{
    /**
     * picURL	String	广告图片地址
     * switchstate	String	广告状态值
     * jumpURL	String	广告跳转网址
     */
    private String picURL;
    private String switchstate;
    private String jumpURL;
}
