/*
 * Video category with its id, its name and the list of CourseInfo items shown under it.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;

@Data
public class CategoryInfo {
    /**
     * 视频分类id
     */
    private String c_pk_id;
    /**
     * 视频分类名称
     */
    private String c_name;
    /**
     * 分类视频内容
     */
    private List<CourseInfo> listCategoryTeleplay;
}
