/*
 * Carries version code and name, update type, update notes and download URL as Lombok accessors.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

/**
 * 版本信息
 */
public @Data
class VersionInfo {
    private Integer v_code;//版本号
    private Integer v_update_type;//是否强制更新
    private String v_update_info;//更新说明
    private String v_download_url;//下载地址
    private String v_name;
}
