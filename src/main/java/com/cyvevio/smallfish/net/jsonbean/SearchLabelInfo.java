/*
 * Adds a list of search labels to the shared result fields of UnifiedResultInfo.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also compare the inherited fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchLabelInfo extends UnifiedResultInfo {
    private List<SearchLabelItemInfo> searchLabel;
}
