/*
 * Response bean that adds the playAuth and vid strings to the superclass result fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PlayAuthInfo extends UnifiedResultInfo {
    private String playAuth, vid;
}
