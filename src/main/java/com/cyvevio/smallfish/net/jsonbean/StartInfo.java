/*
 * Groups two start images and version info on top of the shared result fields; equality includes
 * inherited fields.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StartInfo extends UnifiedResultInfo {
    private StartImageInfo image_one;
    private StartImageInfo image_two;
    private VersionInfo version;

}
