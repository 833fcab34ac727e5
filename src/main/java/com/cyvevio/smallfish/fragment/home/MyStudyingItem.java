/*
 * Holds one row of the studying list: either a course row carrying its StudyingCourseInfo or a
 * section header carrying a title. Lombok supplies the accessors, builder and equality.
 */
package com.cyvevio.smallfish.fragment.home;

import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 学习列表项（区分课程项与分组标题项）
 */

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@Data
@ToString
public class MyStudyingItem implements Serializable {

    public static final int ITEM = 0;
    public static final int SECTION = 1;

    /**
     * Either ITEM or SECTION; the list adapter uses this value directly as the row's view type.
     */
    private int type;
    private String title;
    private int timeFlag;
    private StudyingCourseInfo info;
}
