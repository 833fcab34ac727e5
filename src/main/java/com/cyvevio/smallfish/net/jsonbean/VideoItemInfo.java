/*
 * One video entry as three strings; Lombok generates accessors and equality.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class VideoItemInfo {
    private String v_pk_id;
    private String v_name;
    private String v_count_time;
}
