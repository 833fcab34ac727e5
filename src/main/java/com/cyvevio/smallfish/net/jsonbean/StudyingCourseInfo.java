/*
 * Describes one course in progress, mixing course, record and video fields; the play time is a
 * boxed Integer, so it stays null until set.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.Date;

import lombok.Data;

@Data
public class StudyingCourseInfo {
    private String t_teacher;
    private Integer r_play_time;
    private String t_cover_one;
    private String t_name;
    private Date r_create_time;
    private String v_count_time;
    private String r_pk_id;
    private String v_name;
    private String t_pk_id;
    
}
