/*
 * One free-video entry held as strings, the element type of FreeVideoInfo's page; @Data generates
 * accessors.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class FreeVideoItemInfo {
    private String t_teacher;
    private String t_browse_number;
    private String v_cover;
    private String v_pk_id;
    private String v_name;
    private String t_teacher_pic;
}
