/*
 * Serializable channel type with a name, a numeric long id and an image path, unlike the string id
 * in ChannelTypeInfo.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelType implements Serializable {
    /**
     * 名称
     */
    private String ct_name;

    /**
     * id
     */
    private long ct_pk_id;

    /**
     * 图片路径
     */
    private String ct_image_url;

}
