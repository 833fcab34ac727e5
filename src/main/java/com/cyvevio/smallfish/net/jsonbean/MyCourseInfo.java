/*
 * Plain Lombok data bean of course and order strings plus one Date field.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.Date;

import lombok.Data;

@Data
public class MyCourseInfo {
    private String o_order_id, t_teacher, t_cover_one, o_money, t_name;
    private Date o_pay_time;
    private String t_video_count, t_pk_id;
}
