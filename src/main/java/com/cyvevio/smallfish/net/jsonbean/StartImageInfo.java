/*
 * Serializable bean pairing one start image's picture link with its page link.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;

@Data
public class StartImageInfo implements Serializable {
    private String s_image_url;
    private String s_html_url;

}
