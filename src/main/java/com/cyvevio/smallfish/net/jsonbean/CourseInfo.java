/*
 * Plain course record made only of string fields. Lombok's @Data generates all accessors, equals,
 * hashCode and toString, so counts, price and id stay unparsed text.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class CourseInfo {

    private String t_intro_one;
    private String t_teacher_intro;
    private String t_cover_one;
    private String t_teacher;
    private String t_name;
    private String t_vip_title;
    private String t_browse_number;
    private String t_video_count;
    private String t_selling_price;
    private String t_cover_two;
    private String t_pk_id;
}
