/*
 * Channel type with its name, a string id, a logo address and its channel categories, each a
 * ChannelCategoryItemInfo.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;

@Data
public class ChannelTypeInfo {

    /**
     * 渠道类型名称
     */
    private String ct_name;

    /**
     * 渠道类型id
     */
    private String ct_pk_id;

    /**
     * 渠道logo地址
     */
    private String ct_image_url;

    /**
     * 渠道分类信息
     */
    private List<ChannelCategoryItemInfo> channelCategory;
}
