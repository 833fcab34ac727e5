/*
 * Result payload that adds the user's binding flag, held as a string; equality includes inherited
 * fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BindingInfo extends UnifiedResultInfo {
    /**
     * 绑定用户标识
     */
    private String is_binding;
}
