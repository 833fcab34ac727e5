/*
 * Response bean that adds two payment strings, unionPayTn and payInfo, to the superclass result
 * fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PayAuthInfo extends UnifiedResultInfo {
    private String unionPayTn, payInfo;
}
