package com.cyvevio.smallfish.db.bean;

import lombok.Data;

/**
 * One searched keyword.
 */
@Data
public class SearchHistoryInfo {
    private String key_word;
}
