/*
 * One channel category, holding its id and name as strings.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class ChannelCategoryItemInfo {
    /**
     * 渠道分类id
     */
    private String cc_pk_id;
    /**
     * 渠道分类名称
     */
    private String cc_name;
}
