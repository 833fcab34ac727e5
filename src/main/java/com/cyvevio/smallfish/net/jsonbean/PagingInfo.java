/*
 * Generic paged response that adds a row total, a page count and the items of type T to the
 * superclass result fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PagingInfo<T> extends UnifiedResultInfo {
    /**
     * These defaults leave an unfilled page non-null: a total of "0" held as a string, zero pages
     * and an empty mutable list.
     */
    private String totalRow = "0";
    private Integer totalPage = 0;
    private List<T> list = new ArrayList<T>();

}
