/*
 * Plain Lombok data bean holding seven string fields, with generated accessors and equality.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class MyFavoriteInfo {
    private String c_pk_id, t_teacher, t_cover_one, t_name, t_selling_price, t_video_count, t_pk_id;
}
