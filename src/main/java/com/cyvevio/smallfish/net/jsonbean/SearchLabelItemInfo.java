/*
 * Holds one search label's title as a Lombok data bean.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class SearchLabelItemInfo {
    private String t_title;
}
