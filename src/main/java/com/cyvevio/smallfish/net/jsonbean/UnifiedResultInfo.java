/*
 * Base bean carrying one response message string, with Lombok-generated accessors.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

public @Data
class UnifiedResultInfo {
    private String resultmsg;//响应信息
}
