/*
 * Result payload that adds the user's avatar address; equality also compares inherited fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AttachInfo extends UnifiedResultInfo{
    /**
     * 用户头像地址
     */
    private String image;
}
