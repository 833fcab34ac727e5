/*
 * Wraps one page of FreeVideoItemInfo entries in a PagingInfo, on top of UnifiedResultInfo's
 * fields. Equality also compares the inherited fields because callSuper is true.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FreeVideoInfo extends UnifiedResultInfo {
    private PagingInfo<FreeVideoItemInfo> pageFreeVideo;

    public void setPageFreeVideo(PagingInfo<FreeVideoItemInfo> pageFreeVideo) {
        this.pageFreeVideo = pageFreeVideo;
    }

    public PagingInfo<FreeVideoItemInfo> getPageFreeVideo() {
        return pageFreeVideo;
    }
}
