/*
 * Pairs a nested user record with the inherited response message.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public @Data
class UserResultInfo extends UnifiedResultInfo {
    private UserInfo userInfo;
}
