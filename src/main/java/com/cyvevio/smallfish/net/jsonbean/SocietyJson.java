/*
 * Carries a social-platform login result as plain strings: account name, icon and profile links,
 * token, secret and expiry.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;

@Data
public class SocietyJson {
    private String platformName;
    private String expirationDate;
    private String userName;
    private String iconURL;
    private String profileURL;
    private String accessToken;
    private String accessSecret;
    private String usid;


}
